/*
 * Shows the account-functions screen: one swipeable tab per account type that the server's account
 * object lists, each tab holding a grid of function icons and, for the securities tab, a
 * collapsible row of menu entries. Tapping a cell builds pageParameter and sends a query through
 * mAccountDialog. Results come back through callback(), which posts them to the handler, and the
 * handler opens the detail page, a web page or an alert. onCreate must run before onCreateView,
 * because the tabs are built from accountsObject and the cells send through mAccountDialog, both
 * set up in onCreate. funcList, titles and views are indexed by tab position, and accountType
 * follows whichever tab changeTab last selected.
 */
package com.drateto.trade.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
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
 * Implements the telegram callback and both AccountDialog listener interfaces, so query results,
 * failures and send requests from the dialog all come back to this fragment.
 */
public class AccountsV2 extends BaseFragment
        implements ITPLoginCallBack, AccountDialog.AccountDialogListener, AccountDialog.OnCancelListener {

    /**
     * Taken from UserGroup in onCreate; every tab, grid row, sub-list and floating menu entry on
     * this screen is read from it.
     */
    private AccountsObject accountsObject;
    private UserGroup group;
    /**
     * Shares the same views and titles lists that createAccountsTitleAndView fills, so it must be
     * created after they are built.
     */
    private ViewPagerAdapter pagerAdapter;
    /**
     * Parallel to titles: entry i is the page for the tab whose label is titles.get(i).
     */
    private ArrayList<View> views;
    private ArrayList<String> titles;
    private SelectAccountsDialog sAD;
    private UserInfo ui;
    /**
     * Maps a tab position to that tab's function rows; each row is read as [0] display name, [1]
     * sn code, [2] command.
     */
    private Hashtable<Integer, String[][]> funcList;
    private AccountsImageHelper accountsImageHelper;
    private ACCInfo accountConfig;
    private ViewPager viewPager;
    /**
     * Position of the tab shown last. It is restored from the "AccountsV2_TAB" preference in
     * onCreate, saved again by changeTab, and used to choose the title shown in the header text.
     */
    private int recordUserLastTab = 0;
    private TextView accountInfo;
    private final String TAG = "AccountsV2";
    private TPParameters TPP;
    /**
     * Set to true at the end of onCreate, so adapters built afterwards reserve order-entry cells
     * ahead of the function rows; while false, getCount and getView skip those cells entirely.
     */
    private boolean AddOrderList = false;
    private TPLibAdapter TPLib;
    private AccountDialog mAccountDialog;
    public AccountVariable accountVariable;
    /**
     * Describes the query in flight. It is written by doCommand, doQueryCommand and the
     * floating-menu runners before a query is sent, then read by the handler when the reply
     * arrives, and onSendCommand writes the outgoing command into it. It must therefore be set
     * before onSendCommand or a SHOW_URL reply uses it.
     */
    AccountsDetail.Parameter pageParameter;

    /**
     * Filled by showSelectAccountsDialog for the current accountType; ItemClickListener indexes it
     * with the same position it uses for acc_list, so both must come from the same call.
     */
    protected List<UserDetailInfo> totalUnhiddenAccountList;
    /**
     * 目前選取的帳號類型：0 證券、1 期權、2 複委託、3 海外期貨、6 基金
     */
    private int accountType = 0;
    /**
     * Index of the last account picked in the select dialog.
     */
    private int acc_index;
    /**
     * Account keys for the current type; each entry must contain "-", because the click handler
     * splits it into the two parts that mapUser takes.
     */
    private String acc_list[] = {""};
    /**
     * Labels shown in the select dialog, in the same order as acc_list.
     */
    private String acc_list_show[] = {""};
    /**
     * Handles a pick in the account dialog. For an entry "A-B", it maps user parts "A" and "B" for
     * the current accountType, maps the matching unhidden account into ui, and refreshes the
     * header.
     */
    private AdapterView.OnItemClickListener ItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            acc_index = arg2;
            // Splits on "-" and uses index 1, so an entry without a dash would fail here.
            String[] accArray = acc_list[acc_index].split("-");
            group.mapUser(accountType, accArray[0], accArray[1]);
            ui.mapAccount(totalUnhiddenAccountList.get(arg2));
            // Header text is the current tab title, a newline, and the newly mapped account's
            // getUserBidAc, fitted to the header's width with a 15-unit ratio width.
            UICalculator.setAutoText(
                    accountInfo, titles.get(recordUserLastTab) +"\n"+ ui.getCurrentAccount(accountType).getUserBidAc(),
                    accountInfo.getWidth(),
                    (int) UICalculator.getRatioWidth(activity, 15)
            );
            if (sAD != null) {
                sAD.dismiss();
            }
        }
    };
    //region Handler related
    private final int GET_VIEW = 1;
    /**
     * GET_VIEW and GET_FIXEDVIEW open the same detail event and differ only in payload type:
     * AccountsObject versus JSONCollection.
     */
    private final int GET_FIXEDVIEW = 2;
    private final int SHOW_MESSAGE = 3;
    private final int SHOW_URL = 4;
    private final int ALERT_DIALOG_MSG = 5;
    private final int GET_RE_DIALOG = 7;
    private final int TIMER = 16;
    private final int PUBLISHTP = 24;

    /**
     * The Handler() constructor with no arguments binds to the Looper of the thread that
     * constructs the fragment, so every case below runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Stops the progress dialog, packs the reply with accountVariable and the
                // pageParameter of the query that produced it, and raises the "AccountsDetail"
                // event.
                case GET_VIEW: {
                    TPLib.TLHelper.stopProgressDialog();
                    final Bundle bundle = new PassArguments(
                            (AccountsObject) msg.obj,
                            accountVariable,
                            pageParameter
                    ).createBundle();
                    // The event bundle nests the packed arguments as Config → args, which is the
                    // layout doFunctionEvent is handed in both detail cases.
                    final Bundle args = new Bundle();
                    args.putString("FunctionType", "EventManager");
                    args.putString("FunctionEvent", "AccountsDetail");
                    final Bundle b = new Bundle();
                    b.putBundle("args", bundle);
                    args.putBundle("Config", b);
                    function.doFunctionEvent(args);
                    break;
                }
                // Plain notice with one OK button; OK and cancel both just dismiss, so the user is
                // not sent anywhere.
                case GET_RE_DIALOG: {
                    String info_content = (String) msg.obj;
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(accountConfig.getMessage("MSG_NOTIFICATION")).setMessage(info_content)
                            .setPositiveButton(accountConfig.getMessage("OK"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    }).show();
                    break;
                }
                // Publishes the command on the handler's thread with this fragment as receiver, so
                // the reply arrives in callback() or callbackTimeout().
                case PUBLISHTP: {
                    TPLib.TLHelper.publishTPCommand(AccountsV2.this, (String) msg.obj);
                    break;
                }

                // Reached only for CAP's WJIP reply, whose payload is a JSONCollection rather than
                // an AccountsObject.
                case GET_FIXEDVIEW: {
                    TPLib.TLHelper.stopProgressDialog();
                    final Bundle bundle = new PassArguments(
                            (JSONCollection) msg.obj,
                            accountVariable,
                            pageParameter
                    ).createBundle();
                    final Bundle args = new Bundle();
                    args.putString("FunctionType", "EventManager");
                    args.putString("FunctionEvent", "AccountsDetail");
                    final Bundle b = new Bundle();
                    b.putBundle("args", bundle);
                    args.putBundle("Config", b);
                    function.doFunctionEvent(args);
                    break;
                }
                case SHOW_MESSAGE: {
                    showSimpleAlertDialog((String) msg.obj);
                    break;
                }
                // Opens the reply's URL in the trade web page, titled with the name of the
                // function that was tapped.
                case SHOW_URL: {
                    final Bundle args = new Bundle();
                    args.putString("FunctionType", "EventManager");
                    args.putString("FunctionEvent", "ShowTradeWebUrl");
                    final Bundle b = new Bundle();
                    b.putString("webviewtitle", pageParameter.pageTitle);
                    b.putString("webviewrul", ((AccountsObject) msg.obj).getURL());
                    args.putBundle("Config", b);
                    function.doFunctionEvent(args);
                    break;
                }
                // A null payload is ignored, so no dialog appears.
                case ALERT_DIALOG_MSG: {
                    AlertMsgObj obj = (AlertMsgObj) msg.obj;
                    if (obj != null) {
                        AlertDialog(obj.msg, obj.command);
                    }
                    break;
                }
            }
        }
    };
    //endregion

    private void AlertDialog(String msg, final String command) {
        // Shows msg as HTML. Pressing OK passes the linked command to onSendCommand, which shows
        // progress and publishes it; the dialog has no button that cancels.
        new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(accountConfig.getMessage("MSG_NOTIFICATION"))
                .setMessage(Html.fromHtml(msg))
                .setPositiveButton(accountConfig.getMessage("OK"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                onSendCommand(null,
                                        command);
                            }
                        }).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before onCreateView; everything read here is needed when the tabs and grids are
        // built there.
        super.onCreate(savedInstanceState);
        group = UserGroup.getInstance();
        accountConfig = ACCInfo.getInstance();
        accountsObject = group.getACO();
        ui = group.getMapUserInfo();
        TPP = TPParameters.getInstance();
        TPLib = TPLibAdapter.getInstance(activity);
        // Restores the last tab; onCreateView resets it to 0 when it no longer fits the tab count.
        recordUserLastTab = preferenceManager.getInt("AccountsV2_TAB", 0);
        accountsImageHelper = new AccountsImageHelper(activity);

        ACCInfo accountConfig = ACCInfo.getInstance();
        // Sets the overseas-futures tab title before any tab exists, because
        // createAccountsTitleAndView, CheckAccState and setTabPreferenceAndAccountType all compare
        // titles against TAB_OFUTURES.
        AccountHelper.TAB_OFUTURES = accountConfig.getMessage("ACCOUNT_TAB_OSF_NAME");
        // Identity values for AccountDialog: sn is "G:" plus the product id plus the short SN, and
        // os is "G:" plus the user agent.
        AccountVariable variable = new AccountVariable();
        variable.sn = "G:" + ACCInfo.getInstance().getTPProdID() + CommonInfo.getSimpleSN();
        variable.os = "G:" + CommonInfo.getUserAgent();
        variable.imei = PhoneInfo.imei;
        variable.margin = CommonInfo.margin;
        // The dialog sends through TPLib.TLHelper; registering this fragment makes its
        // onSendCommand and onCancel receive the dialog's requests.
        mAccountDialog = new AccountDialog(
                TPLib.TLHelper,
                accountsObject,
                variable
        );
        mAccountDialog.setAccountDialogListener(this);
        mAccountDialog.setOnCancelListener(this);

        // Passed with every detail page. The last argument is true only when productType equals
        // VERSION_SECURITIES.
        this.accountVariable = new AccountVariable(
                accountConfig.getTPProdID(),
                accountConfig.getTPProdID(),
                CommonInfo.getSN(),
                CommonInfo.margin,
                PhoneInfo.imei,
                "G:" + CommonInfo.getUserAgent(),
                accountConfig.getTPUniqueID(),
                CommonInfo.productType == CommonInfo.VERSION_SECURITIES
        );
        // Set after everything else, so the grids created in onCreateView always include the order
        // cells.
        AddOrderList = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Builds a custom action bar and the tab pager, then reopens the last tab.
        super.onCreateView(inflater, container, savedInstanceState);

        function.setBottomMenuEnable(true);

        View customActionBar = inflater.inflate(
                R.layout.fragment_accounts_actionbar_v2, container, false);
        ((ImageView) customActionBar.findViewById(R.id.backBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        // The header shows the current tab title and account; tapping it opens the account picker
        // for the current accountType.
        accountInfo = (TextView) customActionBar.findViewById(R.id.accountInfo);
        accountInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectAccountsDialog();
            }
        });
        TextView accountManagerButton = (TextView) customActionBar.findViewById(R.id.account_manager_btn);
        accountManagerButton.setVisibility(View.VISIBLE);
        accountManagerButton.setText(messageProperties.getProperty("ACCOUNT_MANAGER", "帳戶管理"));
        accountManagerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isAccountsToPersonalInfo chooses between the personal-info page, which receives
                // the mapped user as a serializable, and the account manager page, which receives
                // an empty Config.
                if (accountConfig.isAccountsToPersonalInfo) {
                    //personal info
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "PersonalInfo");
                    Bundle args = new Bundle();
                    args.putSerializable("user", UserGroup.getInstance().getMapUserInfo());
                    bundle.putBundle("Config", args);
                    function.doFunctionEvent(bundle);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "AccountManager");
                    Bundle args = new Bundle();
                    bundle.putBundle("Config", args);
                    function.doFunctionEvent(bundle);
                }
            }
        });
        // 16 = DISPLAY_SHOW_CUSTOM
        getActionBarCompat().setDisplayOptions(16);
        getActionBarCompat().setCustomView(customActionBar);

        View view = inflater.inflate(R.layout.fragment_accounts, container, false);

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);

        // These collections are recreated each time the view is built, so rebuilding the view
        // replaces the tabs instead of appending duplicates.
        views = new ArrayList<View>();
        titles = new ArrayList<String>();
        funcList = new Hashtable<Integer, String[][]>();

        createAccountsTitleAndView();

        pagerAdapter = new ViewPagerAdapter(views, titles);

        viewPager.setAdapter(pagerAdapter);

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        // Tab taps and swipes both go through changeTab, so the saved tab, the account type and
        // the header stay in step with the visible page.
        tabs.setOnTabListener(new PagerSlidingTabStrip.TabClickListener() {

            @Override
            public void onTabClick(int num) {
                TPUtil.hideKeyboard(activity);
                changeTab(num);
            }
        });
        tabs.setViewPager(viewPager);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int num) {
                TPUtil.hideKeyboard(activity);
                changeTab(num);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // The saved tab can exceed the current tab count when the lists changed; for example, a
        // saved 4 with only three tabs falls back to 0.
        if (recordUserLastTab >= titles.size()) recordUserLastTab = 0;
        // With no tabs at all, changeTab is skipped, since titles.get would have nothing to
        // return.
        if (!titles.isEmpty()) changeTab(recordUserLastTab);

        return view;
    }

    @Override
    public void onError(String errorMsg) {
        showSimpleAlertDialog(errorMsg);
    }

    /**
     * sno is a tab position. The tab title selects the account type (0, 1, 2, 3 or 6), and the
     * function is blocked with a type-specific message when the user has no account of that type.
     * Titles that match none of the branches always pass.
     */
    private boolean CheckAccState(int sno) {
        if (titles.get(sno).equals("證券")) {
            if (group.getTotalAccountList(0).size() == 0) {
                showSimpleAlertDialog(accountConfig.getMessage("ERR_SULIST_NULL"));
                return false;
            } else
                return true;
        } else if (titles.get(sno).equals("期權")) {
            if (group.getTotalAccountList(1).size() == 0) {
                showSimpleAlertDialog(accountConfig.getMessage("ERR_FULIST_NULL"));
                return false;
            } else
                return true;
        } else if (titles.get(sno).equals(AccountHelper.TAB_OSTOCK)) {
            if (group.getTotalAccountList(2).size() == 0) {
                showSimpleAlertDialog(accountConfig.getMessage("ERR_GULIST_NULL"));
                return false;
            } else
                return true;
        } else if (titles.get(sno).equals(AccountHelper.TAB_OFUTURES)) {
            if (group.getTotalAccountList(3).size() == 0) {
                showSimpleAlertDialog(accountConfig.getMessage("ERR_EULIST_NULL"));
                return false;
            } else
                return true;
        } else if (titles.get(sno).equals("基金")) {
            if (group.getTotalAccountList(6).size() == 0) {
                showSimpleAlertDialog(accountConfig.getMessage("ERR_IULIST_NULL"));
                return false;
            } else
                return true;
        } else
            return true;
    }

    /**
     * Adds tabs in a fixed order: securities, futures-options, overseas stock, overseas futures,
     * fund, skipping any whose list is null. The two overseas tabs are also skipped in
     * multi-securities mode. For example, with LIST, FOLIST and ELIST present, GLIST and
     * ILIST/TILIST null and multi-securities off, the positions are 0 "證券", 1 "期權" and 2
     * TAB_OFUTURES.
     */
    private void createAccountsTitleAndView() {
        int index = 0;
        String[][] temp;
        if ((temp = accountsObject.getLIST()) != null) {
            // Key 0 equals index here because securities is always first when present; every later
            // tab uses index, so funcList keys always match tab positions.
            funcList.put(0, accountsObject.getLIST());
            views.add(setMainView(index, "證券"));
            titles.add("證券");
            index++;
        }
        if (accountsObject.getFOLIST() != null) {
            funcList.put(index, accountsObject.getFOLIST());
            views.add(setMainView(index, "期權"));
            titles.add("期權");
            index++;
        }
        if (accountsObject.getGLIST() != null && !accountConfig.isMultiSecurities()) {
            funcList.put(index, accountsObject.getGLIST());
            views.add(setMainView(index, AccountHelper.TAB_OSTOCK));
            titles.add(AccountHelper.TAB_OSTOCK);
            index++;
        }
        if (accountsObject.getELIST() != null && !accountConfig.isMultiSecurities()) {
            funcList.put(index, accountsObject.getELIST());
            views.add(setMainView(index, AccountHelper.TAB_OFUTURES));
            titles.add(AccountHelper.TAB_OFUTURES);
            index++;
        }
        // The fund tab merges ILIST then TILIST when both exist, otherwise it uses whichever one
        // is present. index is not incremented afterwards because this is the last tab.
        if (accountsObject.getILIST() != null || accountsObject.getTILIST() != null) {
            if (accountsObject.getILIST() != null && accountsObject.getTILIST() != null) {
                funcList.put(index, CombinefuncList(accountsObject.getILIST(), accountsObject.getTILIST()));
            } else if (accountsObject.getTILIST() != null) {
                funcList.put(index, accountsObject.getTILIST());
            } else {
                funcList.put(index, accountsObject.getILIST());
            }
            views.add(setMainView(index, "基金"));
            titles.add("基金");
        }
    }

    /**
     * Pages are built up front and kept. Each page's object is its View, so isViewFromObject is an
     * identity check and destroyItem only detaches the view.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        private ArrayList<View> view;
        private ArrayList<String> title;

        public ViewPagerAdapter(ArrayList<View> view, ArrayList<String> title) {
            this.view = view;
            this.title = title;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(view.get(position));
        }

        @Override
        public int getCount() {
            if (view == null) return 0;
            else
                return view.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return title.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Re-adds the stored view; it was removed in destroyItem, so it has no parent here.
            container.addView(view.get(position), 0);
            return view.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }

    /**
     * Grid of cells for one tab: first the order-entry cells while AddOrderList is true, then one
     * cell per funcList row. alreadySettingCount counts the order cells bound so far, and the
     * setting* flags make each extra order cell bind only once. A function row's index is its
     * position minus alreadySettingCount, so the order cells must be bound before any function
     * cell.
     */
    private class CustomAdapter extends BaseAdapter {
        private int tag = 0;
        private String tabName;
        private Dialog dialog;
        private String[][] sublist;
        private boolean settingOptionOrder = false;
        private boolean settingStopOrder = false;
        private boolean settingConditionOrder = false;
        private boolean settingOverseasOptionOrder = false;
        private int alreadySettingCount = 0;
        boolean showMenuI204 = false;

        public CustomAdapter(int num, String tabName) {
            this.tag = num;
            this.tabName = tabName;
            alreadySettingCount = 0;
            // True when the MENU_Code config property contains "MENU_I204"; with order screen V2,
            // it adds the overseas option cell to the overseas-futures tab.
            showMenuI204 = CommonUtility.getConfigProperties(activity).getProperty("MENU_Code").contains("MENU_I204");
        }

        /**
         * Example: a futures-options tab with AddOrderList on, FO_STOP on, FO_TOUCH off and 10
         * rows gives 1 + 1 + 1 + 10 = 13. When the tab's list is missing or empty, only the single
         * main order cell (if any) is counted.
         */
        @Override
        public int getCount() {
            int size = 0;
            if (AddOrderList) {
                size++;
            }
            if (funcList.get(tag) != null && funcList.get(tag).length > 0) {
                if (tabName.equals("證券")) {
                    size += funcList.get(tag).length;
                } else if (tabName.equals("期權")) {
                    // The option order cell, which the futures-options tab always gets when order
                    // cells are on.
                    if (AddOrderList) {
                        size++;
                    }
                    if (accountConfig.getFO_STOP()) {
                        if (AddOrderList) {
                            size++;
                        }
                    }
                    if (accountConfig.isFO_TOUCH()) {
                        if (AddOrderList) {
                            size++;
                        }
                    }
                    size += funcList.get(tag).length;
                } else if (tabName.equals(AccountHelper.TAB_OSTOCK)) {
                    size += funcList.get(tag).length;
                } else if (tabName.equals(AccountHelper.TAB_OFUTURES)) {
                    // Matches the getView branch: the overseas option cell is counted only with
                    // order screen V2 and MENU_I204.
                    if (CommonInfo.isUsingOrderScreenV2 && showMenuI204) {
                        if (AddOrderList) {
                            size++;
                        }
                    }
                    size += funcList.get(tag).length;
                } else {
                    size += funcList.get(tag).length;
                }
            }

            return size;
        }

        @Override
        public Object getItem(int arg0) {
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            final AccountsImageHelper.ViewHolder holder;
            View vi;
            // Standard view recycling: a new cell stores its ViewHolder as the tag, and a reused
            // cell reads it back.
            if (arg1 == null) {
                holder = new AccountsImageHelper.ViewHolder();
                vi = activity.getLayoutInflater().inflate(R.layout.account_gridview_item,
                        arg2, false);
                holder.icon = (ImageView) vi
                        .findViewById(R.id.imgView);
                holder.title = (TextView) vi.findViewById(R.id.txtView);
                holder.title.setTextSize(14);
                vi.setTag(holder);
            } else {
                vi = arg1;
                holder = (AccountsImageHelper.ViewHolder) vi.getTag();
            }
            // Position 0 is the main order cell; it is bound only on the first call, and later
            // calls for position 0 return the view without rebinding.
            if (arg0 == 0 && AddOrderList) {
                if (alreadySettingCount == 0) {
                    // The label defaults to the tab title plus "下單". The futures-options tab can
                    // override it with OPTION_ORDER_NAME; the overseas-futures tab uses
                    // OVERSEA_OPTION_ORDER_NAME, or with V2 uses EO_ORDER_FUTURE.
                    String orderRes = tabName + "下單";
                     if (tabName.equals("期權")) {
                        if (CommonUtility.getMessageProperties(activity).containsKey("OPTION_ORDER_NAME")) {
                            orderRes = CommonUtility.getMessageProperties(activity).getProperty("OPTION_ORDER_NAME");
                        }
                    } else if (tabName.equals(AccountHelper.TAB_OFUTURES)) {
                         if (CommonUtility.getMessageProperties(activity).containsKey("OVERSEA_OPTION_ORDER_NAME")) {
                             orderRes = CommonUtility.getMessageProperties(activity).getProperty("OVERSEA_OPTION_ORDER_NAME");
                         } else if (CommonInfo.isUsingOrderScreenV2) {
                             orderRes = CommonUtility.getMessageProperties(activity).getProperty("EO_ORDER_FUTURE");
                         }
                     }
                    accountsImageHelper.getBitmapFromFileWithGlide(
                            tradeIconProperties.getProperty("W1001") + ".png",
                            holder.icon
                    );
                    holder.title.setText(orderRes);
                    vi.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // Without an account for this tab, a notice is posted instead of
                            // opening the order screen.
                            if (!AccountHelper.hasAccount(tabName)) {
                                handler.sendMessage(handler.obtainMessage(GET_RE_DIALOG,
                                        ACCInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE")));
                            } else {
                                final Bundle args = new Bundle();
                                args.putString("FunctionType", "EventManager");
                                final Bundle config = new Bundle();
                                // The tab decides which order screen opens; the overseas-futures
                                // tab without V2 raises "EO_Order" with an empty Config.
                                if (tabName.equals("證券")) {
                                    args.putString("FunctionEvent", "SO_Order");
                                    config.putString("OrderType", "SO_Order");
                                } else if (tabName.equals("期權")) {
                                    args.putString("FunctionEvent", "FO_Order_Future");
                                    config.putString("OrderType", "FO_Order_Future");
                                } else if (tabName.equals(AccountHelper.TAB_OSTOCK)) {
                                    args.putString("FunctionEvent", "GO_Order");
                                    config.putString("OrderType", "GO_Order");
                                } else if (tabName.equals(AccountHelper.TAB_OFUTURES)) {
                                    if (CommonInfo.isUsingOrderScreenV2) {
                                        args.putString("FunctionEvent", "EO_Order_Future");
                                        config.putString("OrderType", "EO_Order_Future");
                                    } else {
                                        args.putString("FunctionEvent", "EO_Order");
                                    }
                                }
                                args.putBundle("Config", config);
                                function.doFunctionEvent(args);
                            }
                        }
                    });
                    alreadySettingCount++;
                }
            } else {
                // Each extra order cell is bound in turn: option, then stop (only when FO_STOP),
                // then condition (only when FO_TOUCH), or the overseas option cell for V2 overseas
                // futures. Each one raises alreadySettingCount so that the function rows shift
                // after it.
                if (AddOrderList) {
                    if (tabName.equals("期權") && !settingOptionOrder) {
                        accountsImageHelper.getBitmapFromFileWithGlide(
                                tradeIconProperties.getProperty("Option") + ".png",
                                holder.icon
                        );
                        holder.title.setText("選擇權下單");
                        vi.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                if (!AccountHelper.hasAccount(tabName)) {
                                    handler.sendMessage(handler.obtainMessage(GET_RE_DIALOG,
                                            ACCInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE")));
                                    return;
                                }
                                // ShowTouchDialog returns true when it showed a message, and the
                                // order screen is then not opened.
                                if (!ShowTouchDialog()) {
                                    final Bundle args = new Bundle();
                                    args.putString("FunctionType", "EventManager");
                                    args.putString("FunctionEvent", "FO_Order_Option");
                                    final Bundle config = new Bundle();
                                    config.putString("OrderType", "FO_Order_Option");
                                    args.putBundle("Config", config);
                                    function.doFunctionEvent(args);
                                }
                            }
                        });
                        alreadySettingCount++;
                        settingOptionOrder = true;
                    } else if (tabName.equals("期權") && accountConfig.getFO_STOP() && !settingStopOrder) {
                        accountsImageHelper.getBitmapFromFileWithGlide(
                                tradeIconProperties.getProperty("StopOrder") + ".png",
                                holder.icon
                        );
                        holder.title.setText("期權停損下單");
                        vi.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                if (!AccountHelper.hasAccount(tabName)) {
                                    handler.sendMessage(handler.obtainMessage(GET_RE_DIALOG,
                                            ACCInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE")));
                                    return;
                                }
                                if (!ShowTouchDialog()) {
                                    final Bundle args = new Bundle();
                                    args.putString("FunctionType", "EventManager");
                                    args.putString(
                                            "FunctionEvent",
                                            "FO_Order_Stop"
                                    );
                                    final Bundle config = new Bundle();
                                    args.putBundle("Config", config);
                                    function.doFunctionEvent(args);
                                }
                            }
                        });
                        alreadySettingCount++;
                        settingStopOrder = true;
                    } else if (tabName.equals("期權") && accountConfig.isFO_TOUCH()) {
                        if (!settingConditionOrder) {
                            accountsImageHelper.getBitmapFromFileWithGlide(
                                    tradeIconProperties.getProperty("ConditionOrder") + ".png",
                                    holder.icon
                            );
                            holder.title.setText("期權條件下單");
                            vi.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    if (!AccountHelper.hasAccount(tabName)) {
                                        handler.sendMessage(handler.obtainMessage(GET_RE_DIALOG,
                                                ACCInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE"))
                                        );
                                        return;
                                    }
                                    if (!ShowTouchDialog()) {
                                        final Bundle args = new Bundle();
                                        args.putString("FunctionType", "EventManager");
                                        args.putString(
                                                "FunctionEvent",
                                                "FO_Order_Touch"
                                        );
                                        final Bundle config = new Bundle();
                                        args.putBundle("Config", config);
                                        function.doFunctionEvent(args);
                                    }
                                }
                            });
                            alreadySettingCount++;
                            settingConditionOrder = true;
                        }
                    }else if (tabName.equals(AccountHelper.TAB_OFUTURES) && CommonInfo.isUsingOrderScreenV2){
                        // The flag is set even when MENU_I204 is off, so this branch runs once; in
                        // that case alreadySettingCount is not raised, because getCount reserved
                        // no cell for it.
                        if (!settingOverseasOptionOrder) {
                            if(showMenuI204){
                                accountsImageHelper.getBitmapFromFileWithGlide(
                                        tradeIconProperties.getProperty("Option") + ".png",
                                        holder.icon
                                );
                                holder.title.setText("海外選擇權下單");
                                vi.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        if (!AccountHelper.hasAccount(tabName)) {
                                            handler.sendMessage(handler.obtainMessage(GET_RE_DIALOG,
                                                    ACCInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE"))
                                            );
                                            return;
                                        }
                                        if (!ShowTouchDialog()) {
                                            final Bundle args = new Bundle();
                                            args.putString("FunctionType", "EventManager");
                                            args.putString(
                                                    "FunctionEvent",
                                                    "EO_Order_Option"
                                            );
                                            final Bundle config = new Bundle();
                                            config.putString("OrderType", "EO_Order_Option");
                                            args.putBundle("Config", config);
                                            function.doFunctionEvent(args);
                                        }
                                    }
                                });
                                alreadySettingCount++;
                            }
                            settingOverseasOptionOrder = true;
                        }
                    }
                }
                // Example: with three order cells bound, position 5 maps to function row 2.
                if (arg0 >= alreadySettingCount) {
                    int sno = arg0 - alreadySettingCount;
                    holder.position = sno;
                    // In multi-securities mode, rows with sn "@SKIS" or "@FTSINC" are hidden with
                    // GONE but are still counted by getCount.
                    if (accountConfig.isMultiSecurities() &&
                            funcList.get(tag)[sno][1].equals("@SKIS")) {
                        vi.setVisibility(View.GONE);
                    } else if (accountConfig.isMultiSecurities() &&
                            funcList.get(tag)[sno][1].equals("@FTSINC")) {
                        vi.setVisibility(View.GONE);
                    } else {
                        vi.setVisibility(View.VISIBLE);
                        // The icon is looked up in tradeIconProperties by sn without "@", and the
                        // label drops any "證券-" from the trimmed name.
                        String url = tradeIconProperties.getProperty(funcList.get(tag)[sno][1].replace("@", ""));
                        accountsImageHelper.getBitmapFromFileWithGlide(url + ".png", holder, sno);
                        holder.title.setText(funcList.get(tag)[sno][0].trim().replace("證券-", ""));
                        vi.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // Checks the network first, then whether the user has an account
                                // of this tab's type, before sending anything.
                                if (!TPUtil.isNetworkAvailable(activity)) {
                                    Toast.makeText(activity,
                                            "無可用網路或交易主機連線異常，暫時無法使用帳務功能。", Toast.LENGTH_LONG)
                                            .show();
                                } else if (CheckAccState(tag)) {
                                    doCommand(tag, sno);
                                }
                            }
                        });
                    }
                }
            }
            return vi;
        }

        /**
         * Reads the row, records it in a fresh pageParameter with source "sn=command", and either
         * opens a sub-list (sn starting "%") or sends the query directly.
         */
        private void doCommand(int tagNum, int position) {
            String command = null;
            String sn = null;
            String name = null;
            command = funcList.get(tagNum)[position][2];
            sn = funcList.get(tagNum)[position][1];
            name = funcList.get(tagNum)[position][0];
            pageParameter = new AccountsDetail.Parameter(sn + "=" + command);
            pageParameter.funcSelectIndex = position;
            pageParameter.funcList = funcList.get(tagNum);
            pageParameter.pageTitle = name;
            if (sn.startsWith("%")) {
                doSubCommand(sn, name);
            } else {
                doQueryCommand(sn, name, command);
            }
        }

        /**
         * Commands that start with neither "[" nor "{" are turned into a telegram with an empty
         * parameter map, stored in pageParameter and started. Bracketed ones go through
         * executeQueryWithKPPARAM with no extra parameters.
         */
        private void doQueryCommand(String sn, String name, String command) {
            pageParameter.setPageSourceCommand(sn + "=" + command);
            pageParameter.pageTitle = name;
            if (!command.startsWith("[") && !command.startsWith("{")) {
                HashMap<String, String> parameter = new HashMap<>();
                pageParameter.telegramCmd = mAccountDialog.processCommand(command, parameter);
                mAccountDialog.subStart(pageParameter.telegramCmd, true);
            } else {
                mAccountDialog.executeQueryWithKPPARAM(sn, command, null);
            }
        }

        /**
         * Shows one button per SUBLIST row for sn; when there is no sub-list, nothing happens.
         */
        private void doSubCommand(String sn, final String name) {
            sublist = accountsObject.getSUBLIST(sn);
            if (sublist == null) return;
            LayoutInflater inflater =
                    (LayoutInflater) activity
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(
                    R.layout.androidcht_ui_account_bottom_dialog,
                    null);
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);
            dialog.setCancelable(true);
            ((TextView) dialog
                    .findViewById(R.id.androidcht_ui_account_bottom_dialog_titleTextView))
                    .setText(name);
            LinearLayout layout = (LinearLayout) dialog
                    .findViewById(R.id.androidcht_ui_account_bottom_dialog_button_view);
            for (String[] info : sublist) {
                final Button button = (Button) inflater.inflate(
                        R.layout.androidcht_ui_account_button,
                        null);
                button.setText(info[0]);
                // Each button's tag holds its own row, so the shared listener knows which entry
                // was pressed.
                button.setTag(info);
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        String[] data = (String[]) arg0.getTag();
                        String command = data[2];
                        String sno = data[1];
                        String name = data[0];
                        // Keeps the parent row's funcList and index in pageParameter but replaces
                        // its source command and title with the chosen entry before sending.
                        doQueryCommand(sno, name, command);
                        dialog.dismiss();
                    }
                };
                button.setOnClickListener(listener);
                layout.addView(button);
            }

            // The bottom button only closes the dialog.
            Button bottonButton = (Button) dialog
                    .findViewById(R.id.androidcht_ui_account_bottom_dialog_button);
            bottonButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

        /**
         * Returns true, after showing the message, only when the user has exactly one
         * futures-options account (type 1) and its TOUCHSTR is not empty. With zero or several
         * accounts it returns false, so the order proceeds.
         */
        private boolean ShowTouchDialog() {
            UserGroup ug = UserGroup.getInstance();
            if (ug.getTotalAccountList(1).size() == 1) {
                UserDetailInfo detail = ug.getTotalAccountList(1).get(0);
                String touch_msg = detail.getTOUCHSTR();
                if (!touch_msg.equals("")) {
                    showSimpleAlertDialog(touch_msg);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Checks run in order: error codes, CAP's WJIP reply, the reply message, W3333 links, and HTML
     * detail. Every UI step is posted to the handler.
     */
    @Override
    public void callback(TPTelegramData iPTelegramData) {
        // A nonzero peterCode or gatewayCode counts as failure, whatever the payload.
        if (iPTelegramData.peterCode != 0
                || iPTelegramData.gatewayCode != 0) {
            callbackFailHandle(iPTelegramData.message);
            return;
        }
        if (accountConfig.getTPProdID().equals("CAP") && iPTelegramData.funcID.equals("WJIP")) {
            JSONCollection ac = (JSONCollection) iPTelegramData.tp;
            if (ac == null) {
                return;
            }
            handler.sendMessage(handler.obtainMessage(GET_FIXEDVIEW, ac));
            return;
        }

        // Every reply other than WJIP is read as an AccountsObject; a null payload is dropped
        // silently.
        AccountsObject ac = (AccountsObject) iPTelegramData.tp;
        if (ac == null) {
            return;
        }
        if (!TextUtils.isEmpty(ac.getMSG())) {
            // If MSGACT does not start with "@", the message is shown as a plain notice, the same
            // as when MSGACT is absent.
            if (ac.getMSGACT() != null && ac.getMSGACT().startsWith("@")) {
                // MSGACT is looked up in Link_Func, and the resulting command is what the alert's
                // OK button sends.
                String command = ac.getMSGACT();
                String msgactfunName = ac.getLink_Func().get(command);
                AlertMsgObj msgObj = new AlertMsgObj(
                        ac.getMSG(),
                        msgactfunName
                );
                handler.sendMessage(handler.obtainMessage(ALERT_DIALOG_MSG, msgObj));
                function.dismissProgressDialog();
            } else {
                handler.sendMessage(handler.obtainMessage(SHOW_MESSAGE, ac.getMSG()));
                function.dismissProgressDialog();
                // W8001 and WBNK replies stop after the notice. Other replies go on, so a message
                // and a detail or link page can both appear for one reply.
                if (iPTelegramData.parse_funcID.startsWith("W8001") || iPTelegramData.parse_funcID.startsWith("WBNK")) {
                    return;
                }
            }
        }
        // W3333 replies open the reply's URL instead of a detail page.
        if (iPTelegramData.parse_funcID.startsWith("W3333")) {
            function.dismissProgressDialog();
            Message message = new Message();
            message.what = SHOW_URL;
            message.obj = ac;
            handler.sendMessage(message);
            return;
        }
        // A detail page opens only when the reply carries HTML.
        if (!TextUtils.isEmpty(ac.getHTML())) {
            handler.sendMessage(handler.obtainMessage(GET_VIEW, ac));
        }
    }

    @Override
    public void callbackTimeout(String s, String s1) {
        // Stops the progress dialog and shows a timeout message.
        TPLib.TLHelper.stopProgressDialog();
        showSimpleAlertDialog(accountConfig.getMessage("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
    }

    /**
     * Clears the stored query selections before stopping progress and showing the server's
     * message.
     */
    private void callbackFailHandle(String msg) {
        group.getQuerySelectData().clear();
        TPLib.TLHelper.stopProgressDialog();
        showSimpleAlertDialog(msg);
    }

    /**
     * Builds one tab page: a collapsible top area with menu rows and the function grid below it.
     * Only the securities tab keeps the top area and its close bar.
     */
    private View setMainView(final int tabNum, String tabName) {
        View view = activity
                .getLayoutInflater()
                .inflate(
                        R.layout.accounts_view,
                        null);
        LinearLayout gridArea = (LinearLayout) view.findViewById(R.id.gridView_area);
        LinearLayout otherArea = (LinearLayout) view.findViewById(R.id.other_area);
        final LinearLayout top_layout = (LinearLayout) view.findViewById(R.id.top_layout);
        final LinearLayout top_layout_close = (LinearLayout) view.findViewById(R.id.top_layout_close);
        final ImageView close_btn = (ImageView) view.findViewById(R.id.close_btn);
        // The collapsed bar is shown only while the top area is hidden; tapping it reopens the
        // area and hides the bar.
        top_layout_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (top_layout_close.getVisibility() == View.VISIBLE) {
                    top_layout.setVisibility(View.VISIBLE);
                    close_btn.setImageResource(R.drawable.b_tbar_list_close);
                    top_layout_close.setVisibility(View.GONE);
                }
            }
        });

        // The close button toggles the top area and swaps its icon between close and open; when it
        // hides the area it also shows the collapsed bar.
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (top_layout.getVisibility() == View.VISIBLE) {
                    top_layout.setVisibility(View.GONE);
                    close_btn.setImageResource(R.drawable.b_tbar_list_open);
                    top_layout_close.setVisibility(View.VISIBLE);
                } else {
                    top_layout.setVisibility(View.VISIBLE);
                    close_btn.setImageResource(R.drawable.b_tbar_list_close);
                }
            }
        });
        createFunctionView(otherArea, tabName);
        gridArea.addView(createGridview(tabNum, tabName));
        if (!tabName.equals("證券")) {
            view.findViewById(R.id.top_layout).setVisibility(View.GONE);
            view.findViewById(R.id.close_layout).setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Adds one row per menu item of the tab's menu type and a 1-pixel "#2C3235" divider. It adds
     * nothing when the title has no menu type or the type has no items.
     */
    private void createFunctionView(LinearLayout otherArea, final String tabName) {
        String menuType = AccountHelper.getTitleMenuType(tabName);
        if (menuType == null) {
            return;
        }
        List<AccountMenuHelper.MenuItem> menuItems = accountsObject.getAccountMenuHelper().findMenuItems(menuType);
        if (menuItems == null || menuItems.isEmpty()) {
            return;
        }
        for (int i = 0; i < menuItems.size(); i++) {
            otherArea.addView(createTitleView(menuItems.get(i), i));
        }
        ImageView line = new ImageView(activity);
        line.setBackgroundColor(Color.parseColor("#2C3235"));
        line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        otherArea.addView(line);
    }

    /**
     * Row position doubles as the index into TLIST or TILIST, so menu item i is paired with row i
     * of that list for both its icon and its query.
     */
    private View createTitleView(final AccountMenuHelper.MenuItem menuItem, final int position) {
        View view;
        final AccountsImageHelper.ViewHolder holder = new AccountsImageHelper.ViewHolder();
        view = activity
                .getLayoutInflater()
                .inflate(R.layout.account_list_item_with_arrow, null, false);
        holder.icon = (ImageView) view.findViewById(R.id.imgView);
        holder.title = (TextView) view.findViewById(R.id.txtView);
        holder.title.setText("");
        String[][] functionlist = null;
        if (menuItem.menuType.equals("TLIST")) {
            functionlist = accountsObject.getTLIST();
        } else if (menuItem.menuType.equals("TILIST")) {
            functionlist = accountsObject.getTILIST();
        }
        // The icon and the auto-sized title text are set only when the list for this menu type
        // exists; other menu types keep the empty title.
        if (functionlist != null) {
            String url = tradeIconProperties.getProperty(functionlist[position][1].replace("@", ""));
            accountsImageHelper.getBitmapFromFileWithGlide(url + ".png", holder, position);
            UICalculator.getAutoTextSize(holder.title, menuItem.itemName, (int) UICalculator.getWidth(activity),
                    UICalculator.getRatioWidth(activity, 18));
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (menuItem.menuType.equals("TLIST")) {
                    RunTlistFloatingFunc(position);
                } else if (menuItem.menuType.equals("TILIST")) {
                    RunTIlistFloatingFunc(position);
                }
            }
        });
        return view;
    }

    /**
     * Same preparation as doCommand, but it reads TILIST, sets source to 1, and sends through
     * executeQuery without a sub-list check.
     */
    public void RunTIlistFloatingFunc(int position) {
        if (accountsObject == null || accountsObject.getTILIST() == null) return;
        String command = accountsObject.getTILIST()[position][2];
        String sn = accountsObject.getTILIST()[position][1];
        String name = accountsObject.getTILIST()[position][0];
        pageParameter = new AccountsDetail.Parameter(sn + "=" + command);
        pageParameter.funcSelectIndex = position;
        pageParameter.funcList = accountsObject.getTILIST();
        pageParameter.pageTitle = name;
        pageParameter.source = 1;
        mAccountDialog.executeQuery(sn, command, null, null);
    }

    /**
     * Like RunTIlistFloatingFunc but reads TLIST, and it also marks pageParameter as isTlist.
     */
    public void RunTlistFloatingFunc(int position) {
        if (accountsObject == null || accountsObject.getTLIST() == null) return;
        String command = accountsObject.getTLIST()[position][2];
        String sn = accountsObject.getTLIST()[position][1];
        String name = accountsObject.getTLIST()[position][0];
        pageParameter = new AccountsDetail.Parameter(sn + "=" + command);
        pageParameter.isTlist = true;
        pageParameter.funcSelectIndex = position;
        pageParameter.pageTitle = name;
        pageParameter.funcList = accountsObject.getTLIST();
        pageParameter.source = 1;
        mAccountDialog.executeQuery(sn, command, null, null);
    }

    private GridView createGridview(int num, String tabName) {
        // Uses AutoHeightGridView so the grid shows every row at full height inside its page.
        GridView gridView = new AutoHeightGridView(activity);
        gridView.setNumColumns(4);
        gridView.setAdapter(new CustomAdapter(num, tabName));
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setHorizontalSpacing(5);
        gridView.setVerticalSpacing(5);
        return gridView;
    }

    /**
     * Saves the tab under "AccountsV2_TAB", moves the pager, then updates accountType and the
     * header from the tab title.
     */
    private void changeTab(int num) {
        recordUserLastTab = num;
        preferenceManager.putInt("AccountsV2_TAB", recordUserLastTab);
        viewPager.setCurrentItem(num);
        setTabPreferenceAndAccountType(titles.get(num));
    }

    private void setDefaultAccountText() {

        // The header shows "無此類型帳號" when there is no current account of this type.
        if (ui.getCurrentAccount(accountType) != null) {
            UICalculator.setAutoText(
                    accountInfo,
                    titles.get(recordUserLastTab) + "\n" + ui.getCurrentAccount(accountType).getUserBidAc(),
                    accountInfo.getWidth(),
                    (int) UICalculator.getRatioWidth(activity, 15)
            );
        } else {
            accountInfo.setText("無此類型帳號");
        }
    }

    /**
     * Titles that match none of the branches keep the previous accountType. The title is also
     * saved under "thi" through a new SharePreferenceManager, separate from the saved tab
     * position.
     */
    public void setTabPreferenceAndAccountType(String tab_title) {
        if (tab_title.equals("證券")) {
            accountType = 0;
        } else if (tab_title.equals("期權")) {
            accountType = 1;
        } else if (tab_title.equals(AccountHelper.TAB_OSTOCK)) {
            accountType = 2;
        } else if (tab_title.equals(AccountHelper.TAB_OFUTURES)) {
            accountType = 3;
        } else if (tab_title.equals("基金")) {
            accountType = 6;
        }
        setDefaultAccountText();
        SharePreferenceManager preferenceManager = new SharePreferenceManager(activity);
        preferenceManager.loadPreference("thi", 0);
        preferenceManager.putString("thi", tab_title);
    }

    private void showSelectAccountsDialog() {
        // All three lists are fetched again for the current type each time, so the dialog and
        // ItemClickListener see matching indices. No dialog opens when there are no accounts.
        acc_list = group.getUserAccount(activity, accountType);
        acc_list_show = group.getUserAccountName(activity, accountType);
        totalUnhiddenAccountList = group.getTotalUnhideenAccountList(activity, accountType);
        if (acc_list != null && acc_list.length > 0) {
            SelectAccountsDialog.Builder bt = new SelectAccountsDialog.Builder(activity);
            bt.setTitle("請選擇");
            bt.setItems(acc_list_show, ItemClickListener);
            sAD = (SelectAccountsDialog) bt.create();
            sAD.show();
        }
    }

    @Override
    public void onPublishCommandFail(String message, String errorCode, int peterCode, boolean isLogin) {
        // Shows the no-network message; the message and codes passed in are not displayed.
        TPLib.TLHelper.stopProgressDialog();
        showSimpleAlertDialog(accountConfig.getMessage("ERROR_NO_AVAILABLE_NETWORK"));
    }

    @Override
    public void onSendCommand(String sno, String command) {
        // sno is not used. Progress is shown, the command is stored as the current telegram, and
        // it is published through PUBLISHTP on the handler.
        TPLib.TLHelper.showProgressDialog(accountConfig.getMessage("A_PAGE_DATA_LOADING"));
        String sendstr = command;
        pageParameter.telegramCmd = sendstr;
        handler.sendMessage(handler.obtainMessage(PUBLISHTP, sendstr));
    }

    @Override
    public void onCommandReplaced(String originCmd, String replacedCmd) {
    }

    @Override
    public void onCancel(DialogInterface dialog, boolean forceStop) {
    }

    //region AutoHeightGridView related
    private class AutoHeightGridView extends GridView {

        /**
         * The constructors only pass their arguments through to GridView.
         */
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
            // With WRAP_CONTENT height, the grid is measured with an AT_MOST bound of
            // Integer.MAX_VALUE >> 7 (16777215) so that all rows are laid out. It then keeps that
            // measured height as its fixed layout height.
            if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
                int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 7, MeasureSpec.AT_MOST);
                super.onMeasure(widthMeasureSpec, expandSpec);
                getLayoutParams().height = getMeasuredHeight();
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }
    //endregion

    private String[][] CombinefuncList(String[][] IlistArray, String[][] TIlistArray) {
        // Example: 4 ILIST rows and 2 TILIST rows give 6 rows, with ILIST at 0–3 and TILIST at
        // 4–5. Only the first three columns of each row are copied.
        int Intlength = IlistArray.length + TIlistArray.length;
        String[][] CombinefuncList = new String[Intlength][3];
        int i = 0;
        for (int x = 0; x < IlistArray.length; x++) {
            CombinefuncList[i][0] = IlistArray[x][0];
            CombinefuncList[i][1] = IlistArray[x][1];
            CombinefuncList[i][2] = IlistArray[x][2];
            i++;
        }
        for (int y = 0; y < TIlistArray.length; y++) {
            CombinefuncList[i][0] = TIlistArray[y][0];
            CombinefuncList[i][1] = TIlistArray[y][1];
            CombinefuncList[i][2] = TIlistArray[y][2];
            i++;
        }

        return CombinefuncList;
    }

    private void showSimpleAlertDialog(final String message) {
        // Runs on the UI thread, so callback paths that run elsewhere can still show the alert.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtility.showSimpleAlertDialog(activity, message).show();
            }
        });
    }
}
