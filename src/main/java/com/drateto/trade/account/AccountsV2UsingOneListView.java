/*
 * Builds the accounts screen as a ViewPager with one page per account category present in the
 * shared AccountsObject. Each page is an expandable list: trade order buttons come first, then the
 * account query functions for that category. Tapping a function stores a new
 * AccountsDetail.Parameter in detailParameter and sends a telegram through AccountDialog or the TP
 * library. Replies reach callback, which posts numbered messages to messageHandler; the handler
 * then opens dialogs, detail pages or web pages. Switching tabs updates accountType, the action
 * bar's account texts and the stored tab preferences. Trade buttons are built in two passes: one
 * collects button names and the other binds the button whose name matches each row.
 */
package com.drateto.trade.account;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.securities.accounts.AccountDialog;
import com.drateto.securities.accounts.AccountHelper;
import com.drateto.securities.accounts.AccountVariable;
import com.drateto.securities.accounts.AccountWebView;
import com.drateto.securities.accounts.AccountsImageHelper;
import com.drateto.securities.accounts.AlertMsgObj;
import com.drateto.securities.model.ForwardId;
import com.drateto.securities.model.IWebViewClientTelegram;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountMenuHelper;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.JSONCollection;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ITPLoginCallBack;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.R;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.securities.widget.textview.AutoResizeTextView;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.trade.SpeedOrderMarket;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.PagerSlidingTabStrip;
import com.drateto.widget.SelectAccountsDialog;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.util.EncodingUtils;

/**
 * 合併成一個ListView的帳務分頁
 *
 */
public class AccountsV2UsingOneListView extends BaseFragment implements ITPLoginCallBack, AccountDialog.AccountDialogListener, AccountDialog.OnCancelListener {

    /**
     * 使用者群組
     */
    private UserGroup group;

    /**
     * 覆蓋於點道內的變數
     */
    public AccountVariable accountVariable;

    /**
     * 使用者資訊
     */
    private UserInfo ui;

    /**
     * 帳號資訊
     */
    protected ACCInfo accInfo;

    /**
     * Account data taken from UserGroup in onCreate. Its LIST, FOLIST, GLIST, ELIST and ILIST
     * arrays decide which tabs exist, and its menu helper supplies each function row's name, code
     * and command.
     */
    protected AccountsObject accountsObject;

    private TPParameters TPP;
    /**
     * Telegram library adapter. Its TLHelper shows and stops the progress dialog and publishes the
     * commands queued as message 24.
     */
    private TPLibAdapter TPLib;

    /**
     * Screen width in pixels and the scaled width for size 18, both set in onCreateView and used
     * to fit each function row's title.
     */
    protected int screenWidth = 0;
    protected float ratioWidth;

    /**
     * 是否開放交易按鈕
     */
    protected boolean tradeButtonsEnabled = false;

    /**
     * 每一Tab的頁面
     */
    protected ArrayList<View> pageViews;

    /**
     * Bitmap的Helper
     */
    protected AccountsImageHelper imageHelper;

    /**
     * Accounts of the current accountType, in the same order as acc_list and acc_list_show, so one
     * dialog position indexes all three.
     */
    protected List<UserDetailInfo> unhiddenAccounts;

    /**
     * 上次使用者Tab的位子
     */
    private int recordUserLastTab = 0;

    private ViewPager viewPager;

    /**
     * Tab名字
     */
    protected ArrayList<String> tabNames;

    private ViewPagerAdapter pagerAdapter;

    /**
     * 每一Tab之功能網格 Hashtable，Key:Tab名字，Value :功能網格的String[][]
     */
    protected Hashtable<String, String[][]> tabFuncMap = new Hashtable<String, String[][]>();

    /**
     * 帳號Dialog
     */
    protected AccountDialog accountDialog;

    /**
     * The query in progress. doCommand, RunTlistFloatingFunc and the extended order button
     * listener replace it before a telegram is sent. onSendCommand and messageHandler read it when
     * building a detail or web page, so those paths need it set first.
     */
    AccountsDetail.Parameter detailParameter;

    /**
     * Subclass hook run in onCreate after the dialog's AccountVariable is filled and before
     * AccountDialog is created. It does nothing here.
     */
    protected void initExtras() {

    }


    /**
     * Custom action bar view. setDefaultAccountText and the account picker use its width as the
     * limit when fitting the type and account texts.
     */
    View actionBarView;
    TextView accountTypeText, orderMenuIcon;
    private AutoResizeTextView accountInfo;

    /**
     * Inflates the custom action bar, wires back navigation, account selection and the account
     * manager button, then installs the view as the action bar's custom view. The selection
     * listeners set here last only until setDefaultAccountText replaces or removes them on the
     * first tab change.
     */
    protected View createActionBarView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_accounts_actionbar_v2, container, false);
        final ImageView backBtn = (ImageView) view.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops the fragment back stack instead of finishing the activity.
                getFragmentManager().popBackStack();
            }
        });

        orderMenuIcon = (TextView) view.findViewById(R.id.iv_order_menu);
        orderMenuIcon.setVisibility(View.GONE);

        accountTypeText = (TextView) view.findViewById(R.id.accountInfo_type);
        accountTypeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccountsV2UsingOneListView.this.showSelectAccountsDialog();
            }
        });

        accountInfo = (AutoResizeTextView) view.findViewById(R.id.accountInfo);
        accountInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccountsV2UsingOneListView.this.showSelectAccountsDialog();
            }
        });

        AccountUtility.setCustomTypeface(activity, accountTypeText);
        AccountUtility.setCustomTypeface(activity, accountInfo);

        // The label comes from messageProperties with a default. checkAccountManageButtonVisible
        // can still hide the button on each tab change.
        accountManagerButton = (Button) view.findViewById(R.id.account_manager_btn);
        accountManagerButton.setVisibility(View.VISIBLE);
        accountManagerButton.setText(messageProperties.getProperty("ACCOUNT_MANAGER", "帳戶管理"));
        accountManagerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When accInfo routes accounts to personal info, the event carries the mapped
                // UserInfo in its Config bundle. Otherwise an empty Config opens the account
                // manager event.
                if (accInfo.isAccountsToPersonalInfo) {
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "PersonalInfo");

                    Bundle config = new Bundle();
                    config.putSerializable("user", UserGroup.getInstance().getMapUserInfo());
                    bundle.putBundle("Config", config);
                    function.doFunctionEvent(bundle);

                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "AccountManager");

                    bundle.putBundle("Config", new Bundle());
                    function.doFunctionEvent(bundle);
                }
            }
        });
        // With no accounts of any type, the manager button is hidden.
        if(group.getAllAccountList().size() == 0){
            accountManagerButton.setVisibility(View.GONE);
        }
        // Setting DISPLAY_SHOW_CUSTOM as the only option clears the title and home flags, so only
        // this view shows.
        getActionBarCompat().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBarCompat().setCustomView(view);

        return view;

    }

    /**
     * 初始化資料
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shared singletons. The group supplies the AccountsObject and the mapped UserInfo that
        // the rest of the fragment reads and updates.
        group = UserGroup.getInstance();
        accInfo = ACCInfo.getInstance();

        accountsObject = group.getACO();
        ui = group.getMapUserInfo();

        TPP = TPParameters.getInstance();

        TPLib = TPLibAdapter.getInstance(activity);

        // An action code in the arguments picks the starting tab: SA gives 0, FA gives 1, GA gives
        // 2, and any other code leaves 0. The choice is saved under AccountsV2_TAB. Without a
        // code, the saved tab is read instead.
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("DratetoActionCode"))) {
            String code = getArguments().getString("DratetoActionCode");

            if (code.equals("SA")) {
                recordUserLastTab = 0;
            } else if (code.equals("FA")) {
                recordUserLastTab = 1;
            } else if (code.equals("GA")) {
                recordUserLastTab = 2;
            }

            preferenceManager.putInt("AccountsV2_TAB", recordUserLastTab);
        } else {
            recordUserLastTab = preferenceManager.getInt("AccountsV2_TAB", 0);
        }
        // The tab is read back from preferences. When a code was passed, this is the value just
        // written above.
        recordUserLastTab = preferenceManager.getInt("AccountsV2_TAB", 0);


        imageHelper = new AccountsImageHelper(activity);
        // Sets the shared overseas futures tab name from the message table. setupAccountText,
        // CheckAccState and the order button builders compare tab names against it.
        AccountHelper.TAB_OFUTURES = ACCInfo.getInstance().getMessage("ACCOUNT_TAB_OSF_NAME");

        // This variable, with G: prefixed serial and user agent, goes only to AccountDialog.
        // accountVariable below is a separate instance that is passed to detail pages.
        AccountVariable variable = new AccountVariable();
        variable.sn = "G:" + ACCInfo.getInstance().getTPProdID() + CommonInfo.getSimpleSN();
        variable.os = "G:" + CommonInfo.getUserAgent();
        variable.imei = PhoneInfo.imei;
        variable.margin = CommonInfo.margin;
        variable.setHKType(CommonInfo.HKType);
        variable.setCNType(CommonInfo.CNType);
        variable.setUSType(CommonInfo.USType);

        initExtras();

        accountDialog = new AccountDialog(TPLib.TLHelper, accountsObject, variable);
        accountDialog.setAccountDialogListener(this);
        accountDialog.setOnCancelListener(this);

        accountVariable = new AccountVariable(
                accInfo.getTPProdID(), accInfo.getTPProdID(), CommonInfo.getSN(),
                CommonInfo.margin, PhoneInfo.imei,
                "G:" + CommonInfo.getUserAgent(), accInfo.getTPUniqueID(), CommonInfo.productType == CommonInfo.VERSION_SECURITIES);
        accountVariable.setHKType(CommonInfo.HKType);
        accountVariable.setCNType(CommonInfo.CNType);
        accountVariable.setUSType(CommonInfo.USType);

        // With trade buttons enabled, createTabView adds the trade group above the function group
        // on every tab.
        tradeButtonsEnabled = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        function.setBottomMenuEnable(true);

        screenWidth = (int) UICalculator.getWidth(activity);
        ratioWidth = UICalculator.getRatioWidth(activity, 18);

        actionBarView = createActionBarView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_accounts, container, false);

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);

        // New lists are made each time the view is created. createAccountsTitleAndView fills
        // pageViews, tabNames and tabFuncMap in step, so index i of pageViews and of tabNames is
        // the same tab.
        pageViews = new ArrayList<View>();
        tabNames = new ArrayList<String>();
        tabFuncMap = new Hashtable<String, String[][]>();

        //產生帳務主要畫面
        createAccountsTitleAndView();

        // The adapter keeps references to these lists, so it is built only after they are filled.
        pagerAdapter = new ViewPagerAdapter(pageViews, tabNames);
        viewPager.setAdapter(pagerAdapter);

        final PagerSlidingTabStrip tabLayout = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);

        // Tab clicks and swipes both go through changeTab, with the keyboard hidden first.
        tabLayout.setOnTabListener(new PagerSlidingTabStrip.TabClickListener() {

            @Override
            public void onTabClick(int position) {
                TPUtil.hideKeyboard(activity);
                changeTab(position);
            }
        });

        tabLayout.setViewPager(viewPager);

        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int selected) {
                TPUtil.hideKeyboard(activity);
                changeTab(selected);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Restores the last tab. createAccountsTitleAndView has already reset it to 0 if it
        // pointed past the last tab.
        changeTab(recordUserLastTab);

        return rootView;

    }



    /**
     * 切換分頁時要執行的動作
     *
     * @param position 切換到哪個tab
     */
    private void changeTab(int position) {
        // Saves the position before moving the pager and updating the action bar, so the stored
        // tab matches what is shown. A position outside tabNames makes the get below throw.
        recordUserLastTab = position;
        preferenceManager.putInt("AccountsV2_TAB", recordUserLastTab);
        viewPager.setCurrentItem(position);
        setTabPreferenceAndAccountType(tabNames.get(position));
    }


    /**
     * Reloads the account lists for the current accountType. It then shows the tab name and the
     * last mapped account in the action bar, or 無此類型帳號 when the group has none for this type.
     */
    private void setDefaultAccountText() {
        UserDetailInfo defaultAccount = group.getLastMapAccount(accountType);

        acc_list = group.getUserAccount(activity, accountType);
        acc_list_show = group.getUserAccountName(activity, accountType);
        unhiddenAccounts = group.getTotalUnhideenAccountList(activity, accountType);

        // The smaller of the laid-out width and the measured width is used as the fitting limit.
        int maxWidth = Math.min(actionBarView.getWidth(), actionBarView.getMeasuredWidth());

        // Both texts go back to 16dp before setAutoText fits them, so each tab change starts from
        // the same size.
        accountInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        accountTypeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        UICalculator.setAutoText(accountTypeText, tabNames.get(recordUserLastTab),
                maxWidth, (int) UICalculator.getRatioWidth(activity, 16));

        if (defaultAccount != null){
            UICalculator.setAutoText(accountInfo, defaultAccount.getUserShowName(defaultAccount.getUSERNAME()), maxWidth,
                    (int) UICalculator.getRatioWidth(activity, 16));

        }else{
            UICalculator.setAutoText(accountInfo, "無此類型帳號", maxWidth,
                    (int) UICalculator.getRatioWidth(activity, 16));
        }

        // The account picker opens only with two or more accounts. With one or none, the click
        // listeners are cleared, replacing those set in createActionBarView.
        if (acc_list != null && acc_list.length > 1) {
            this.accountInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSelectAccountsDialog();
                }
            });

            this.accountTypeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSelectAccountsDialog();
                }
            });


        } else {
            this.accountTypeText.setOnClickListener(null);
            this.accountInfo.setOnClickListener(null);
        }
    }

    /**
     * Writes the current tab name under thi after loading the thi preference set.
     * clearTabPreference empties that same set.
     */
    public void setTabPreference(String text) {
        SharePreferenceManager shp = new SharePreferenceManager(activity);
        shp.loadPreference("thi", 0);
        shp.putString("thi", text);
    }

    public static void clearTabPreference(Context context) {
        SharePreferenceManager shp = new SharePreferenceManager(context);
        shp.loadPreference("thi", 0);
        shp.clear();
    }

    /**
     * setupAccountText must run first: it updates accountType and the account lists that the later
     * steps and the action bar rely on.
     */
    public void setTabPreferenceAndAccountType(String text) {
        //設定當前的tab
        setupAccountText(text);
        checkAccountManageButtonVisible();
        setTabPreference(text);
    }

    /**
     * Maps the tab name to the account type used in telegrams: 證券 0, 期權 1, overseas stock tab 2,
     * overseas futures tab 3, 基金 6. A name that matches none keeps the previous accountType.
     */
    private void setupAccountText(String text) {
        if (text.equals("證券")) {
            accountType = 0;
        } else if (text.equals("期權")) {
            accountType = 1;
        } else if (text.equals(AccountHelper.TAB_OSTOCK)) {
            accountType = 2;
        } else if (text.equals(AccountHelper.TAB_OFUTURES)) {
            accountType = 3;
        } else if (text.equals("基金")) {
            accountType = 6;
        }
        setDefaultAccountText();
    }

    private int accountType = 0;//下傳帳務時所需要的，預設值為現股0 期權1 複委託2 海外期貨 3
    private int acc_index;
    /**
     * Account keys and their display names for the picker. Both start as a single empty entry
     * until setDefaultAccountText loads the group's lists.
     */
    private String[] acc_list = {""};
    private String[] acc_list_show = {""};

    private SelectAccountsDialog mSelectAccountsDialog;

    /**
     * Builds a new picker each time from acc_list_show. Custom fonts follow the ACCInfo setting.
     */
    private void showSelectAccountsDialog() {
        SelectAccountsDialog.Builder builder = new SelectAccountsDialog.Builder(activity);
        if(ACCInfo.getInstance().isUseCustomFonts()){
            builder.setUseCustomFonts(true);
        }
        builder.setTitle("請選擇");
        builder.setItems(acc_list_show, ItemClickListener);
        mSelectAccountsDialog = (SelectAccountsDialog) builder.create();
        mSelectAccountsDialog.show();
    }

    /**
     * The clicked position indexes acc_list and unhiddenAccounts in parallel. Each acc_list entry
     * must contain '-': for example, 'A-B' calls mapUser with 'A' and 'B'. The chosen account then
     * becomes current in the group and the user info, and the action bar texts are refitted.
     */
    private AdapterView.OnItemClickListener ItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            acc_index = position;
            String[] account = acc_list[acc_index].split("-");
            group.mapUser(accountType, account[0], account[1]);

            UserDetailInfo uinfo = unhiddenAccounts.get(position);

            group.mapCurrentAccount(accountType, uinfo);
            ui.mapAccount(uinfo);
            accountTypeText.setText(tabNames.get(recordUserLastTab));

            String userShowName = uinfo.getUserShowName(uinfo.getUSERNAME());

            int maxWidth = Math.min(actionBarView.getWidth(), actionBarView.getMeasuredWidth());
            UICalculator.setAutoText(accountInfo, userShowName, maxWidth,
                    (int) UICalculator.getRatioWidth(activity, 16));

            accountInfo.setText(userShowName);

            if (mSelectAccountsDialog != null) {
                mSelectAccountsDialog.dismiss();
            }

        }

    };

    /**
     * Button labels and function codes parsed by Show_Dlg. They are reset on every call so codes
     * from an earlier dialog cannot carry over.
     */
    private String showDlgPositiveCode;
    private String showDlgNegativeCode;
    private String showDlgNegativeText;
    private String showDlgPositiveText;

    /**
     * Runs the UI work for telegram results on the looper of the thread that creates the fragment.
     * Message codes: 5 alert with a command, 1 and 2 detail page from an AccountsObject or a
     * JSONCollection, 3 plain message, 4 web page for the result URL, 7 notice dialog, 17
     * two-button confirm, 24 publish a command.
     */
    protected Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 5: {
                    AlertMsgObj alertMsg = (AlertMsgObj) msg.obj;
                    if (alertMsg != null) {
                        AlertDialog(alertMsg.msg, alertMsg.command);
                    }
                    break;
                }
                case 1: {
                    // Stops progress, then opens AccountsDetail with the result, accountVariable
                    // and the current detailParameter packed as arguments.
                    TPLib.TLHelper.stopProgressDialog();
                    PassArguments arguments = new PassArguments((AccountsObject) msg.obj, accountVariable, detailParameter);

                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "AccountsDetail");

                    Bundle config = new Bundle();
                    config.putBundle("args", arguments.createBundle());

                    bundle.putBundle("Config", config);

                    function.doFunctionEvent(bundle);
                    break;
                }
                case 2: {
                    TPLib.TLHelper.stopProgressDialog();
                    PassArguments arguments = new PassArguments((JSONCollection) msg.obj, accountVariable, detailParameter);

                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "AccountsDetail");

                    Bundle config = new Bundle();
                    config.putBundle("args", arguments.createBundle());

                    bundle.putBundle("Config", config);
                    function.doFunctionEvent(bundle);
                    break;
                }
                case 3: {
                    //系統訊息
                    showSimpleAlertDialog((String) msg.obj);
                    break;
                }
                case 4: {
                    //導頁工作

                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "ShowTradeWebUrl");

                    Bundle config = new Bundle();
                    // Takes the page title from detailParameter, so a URL result needs
                    // detailParameter set beforehand.
                    config.putString("webviewtitle", detailParameter.pageTitle);
                    config.putString("webviewrul", ((AccountsObject) msg.obj).getURL());

                    // For SKIS, the query string becomes postData and the page is posted to the
                    // bare URL. For example, 'x/p?a=1&b=2' gives URL 'x/p' and postData 'a=1&b=2'.
                    // A URL without '?' stays a plain load.
                    if ("SKIS".equals(accInfo.getTPProdID())) {
                        String url = ((AccountsObject) msg.obj).getURL();
                        if (url != null && url.indexOf("?") != -1) {
                            String realUrl = url.substring(0, url.indexOf("?"));
                            String postData = url.substring(url.indexOf("?") + 1);
                            config.putBoolean("UsePostMethod", true);
                            config.putString("postData", postData);
                            config.putString("webviewrul", realUrl);
                        }
                    }

                    bundle.putBundle("Config", config);

                    function.doFunctionEvent(bundle);

                    break;
                }
                case 7: {
                    new AlertDialog.Builder(activity)
                            .setTitle(accInfo.getMessage("MSG_NOTIFICATION"))
                            .setMessage((String) msg.obj)
                            .setPositiveButton(accInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                    break;
                }
                case 17: {
                    // Dismisses the function progress dialog before showing the two-button
                    // confirm.
                    function.dismissProgressDialog();
                    Show_Dlg((AccountsObject) msg.obj);
                    break;
                }
                case 24:
                    // Publishes the command through TLHelper with this fragment as the callback.
                    // onSendCommand queues it here after updating UST.
                    TPLib.TLHelper.publishTPCommand(AccountsV2UsingOneListView.this, (String) msg.obj);
                    break;
            }
        }
    };

    /**
     * Shows msg as HTML with a single OK button. OK expands the command with an empty parameter
     * map and sends the result through onSendCommand. The dialog stays cancelable, and cancelling
     * sends nothing.
     */
    private void AlertDialog(String msg, final String command) {
        new AlertDialog.Builder(activity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(ACCInfo.getMessage("MSG_NOTIFICATION"))
                .setMessage(Html.fromHtml(msg))
                .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        String message = accountDialog.processCommand(command, new HashMap<String, String>());
                        onSendCommand(null, message);
                    }
                })
                .show();
    }

    /**
     * 顯示雙按鈕dialog
     */
    private void Show_Dlg(final AccountsObject ao) {
        // Parses getDLG()[0] as 'message:posText,posCode;negText,negCode'. For example,
        // 'Sure?:Yes,@A;No,@B' gives message 'Sure?', a positive 'Yes' that runs @A and a negative
        // 'No' that runs @B. Without ':', only the message is shown.
        String msg = "";

        showDlgPositiveText = null;
        showDlgNegativeText = null;
        showDlgPositiveCode = null;
        showDlgNegativeCode = null;

        String[] dlg = ao.getDLG()[0].split(":");

        msg = dlg[0];

        if (dlg.length > 1) {
            String[] btns = dlg[1].split(";");
            String[] data = btns[0].split(",");
            showDlgPositiveText = data[0];
            if (data.length > 1) {
                showDlgPositiveCode = data[1];
            }
            if (btns.length > 1) {
                data = btns[1].split(",");
                showDlgNegativeText = data[0];
                if (data.length > 1) {
                    showDlgNegativeCode = data[1];
                }
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("確認訊息")
                .setMessage(msg);

        // The positive text is null only when there is no button part. In that case the code is
        // null too, so the label becomes 確定.
        if (showDlgPositiveText == null) {
            showDlgPositiveText = !TextUtils.isEmpty(showDlgPositiveCode) ? showDlgPositiveCode : "確定";
        }

        builder.setPositiveButton(showDlgPositiveText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                doDlgCommand(ao, whichButton, showDlgPositiveCode);
            }
        });

        // A negative button is added only when a label was parsed for it.
        if (!TextUtils.isEmpty(showDlgNegativeText)) {
            builder.setNegativeButton(showDlgNegativeText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    doDlgCommand(ao, whichButton, showDlgNegativeCode);
                }
            });
        }
        builder.show();
    }

    /**
     * Runs a dialog button's code. The code must be non-empty and have an entry in the result's
     * link function map. An action containing CANCEL only dismisses the progress dialog; any other
     * action goes to actionDialogCommand. An empty or unknown code does nothing beyond closing the
     * dialog.
     */
    private void doDlgCommand(AccountsObject ao, int clickType, String funcCode) {

        //取得Function Code

        if (!TextUtils.isEmpty(funcCode)) {
            if (ao.hasFuncCommand(funcCode)) {
                String action = ao.getLink_Func().get(funcCode);//取得設定的Function Command
                if (!TextUtils.isEmpty(action)) {
                    if (action.contains("CANCEL")) {
                        function.dismissProgressDialog();
                    } else {
                        actionDialogCommand(action);
                    }
                }

            }
        }
    }

    /**
     * Takes the key between the leading brackets: '[K1]cmd' gives K1 and '{K2}cmd' gives K2, and
     * unbracketed commands leave it null. The key and the full command go to a new AccountWebView.
     * this.function is the fragment's IFunction, not the parameter of the same name.
     */
    private void actionDialogCommand(String function) {

        String keyName = null;
        if (function.startsWith("[") || function.startsWith("{")) {
            if (function.startsWith("[")) {
                keyName = function.substring(function.indexOf("[") + 1, function.indexOf("]"));
            } else {
                keyName = function.substring(function.indexOf("{") + 1, function.indexOf("}"));
            }
        }

        AccountWebView webview = new AccountWebView(activity,
                accountVariable, TPLib.TLHelper, TPLib);
        webview.setCallback(new MyAccountWebViewCallback(activity, this.function));


        webview.doActionOnPage(keyName, function);


    }


    /**
     * 用來解析 $URL(...) 指令，回傳以逗號分隔的參數
     *
     * [0] 是否開新網頁
     * [1] 開啟方式
     * [2] 網頁標題
     * [3] 網址
     */

    private String[] Handle$URLCommand(String Command) {

        // Removes '$URL(' and every ')' in the string, then splits on commas. For example,
        // '$URL(N,2,Title,u)' gives ['N','2','Title','u'].
        String urlStr = Command.replace("$URL(", "").replace(")", "");
        String[] res = null;
        res = urlStr.split(",");
        return res;
    }

    /**
     * Opens a URL described by $URL fields. [0] other than 'N' means a new page, [1] is the
     * trimmed show type, [3] is the URL and the optional [4] is post data. Type 0 uses the in-app
     * dialog when post data exists, otherwise an external viewer. Type 1 opens an external viewer
     * and finishes the activity. Types 2 and 3 open a ShowTradeWebUrl page or the in-app dialog.
     * Other types do nothing.
     */
    public void ShowURLData(String[] postUrl) {

        boolean isOpenNewActivity = !postUrl[0].equals("N");

        // Parsed before the try, so a non-numeric type throws out of the method instead of
        // reaching the catch below.
        int showType = Integer.parseInt(TPUtil.trim(postUrl[1]));

        String showTitle = postUrl[2];

        String url = postUrl[3];

        try {
            switch (showType) {
                case 0:

                    if (postUrl.length > 4) {
                        ShowDialog(postUrl);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        activity.startActivity(intent);
                    }

                    break;

                case 1:

                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    activity.startActivity(intent);
                    activity.finish();
                    break;

                case 2:
                case 3:

                    if (isOpenNewActivity) {
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "ShowTradeWebUrl");

                        Bundle config = new Bundle();
                        config.putString("webviewtitle", showTitle);
                        config.putString("webviewrul", url);
                        if (postUrl.length > 4) {
                            config.putString("postData", postUrl[4]);
                        }
                        bundle.putBundle("Config", config);

                        function.doFunctionEvent(bundle);
                    } else {
                        ShowDialog(postUrl);
                    }

                    break;

                default:

                    break;
            }

        } catch (Exception e) {

            // Catches failures inside the switch, such as no activity handling the view intent,
            // and only logs the stack trace.
            e.printStackTrace();

        }
    }

    /**
     * Full-screen dialog holding a web view and a back button labelled from the BACK message.
     * data[3] is the page to open.
     */
    private void ShowDialog(final String[] data) {

        final Dialog dialog = new Dialog(activity, R.style.Dialog_Fullscreen);
        View content = LayoutInflater.from(activity).inflate(R.layout.account_web_view_dialog, null);
        Button btn = (Button) content.findViewById(R.id.close_btn);
        btn.setBackgroundResource(R.drawable.phn_btn_selector_transparent);
        btn.setTextColor(Color.WHITE);
        btn.setText("  " + ACCInfo.getMessage("BACK") + "  ");

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final WebView webView = (WebView) content.findViewById(R.id.url_webview);
        // data[4] is posted as the body when present; with only four fields the page is loaded
        // with a plain GET.
        if (data.length > 4) {
            webView.postUrl(data[3], EncodingUtils.getBytes(data[4], "UTF-8"));
        } else {
            webView.loadUrl(data[3]);
        }

        dialog.setContentView(content);

        // Keeps the user on the first page. At history index 1, the key is consumed if the view
        // already shows data[3]; otherwise the first page is reloaded the same way and history is
        // cleared. At index 0 the key is consumed. Deeper pages go back one step and return false,
        // so the dialog's own key handling still runs. The listener receives every key, down and
        // up alike.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {

                if (webView.canGoBack()) {
                    WebBackForwardList webBackForwardList = webView.copyBackForwardList();
                    if (webBackForwardList.getCurrentIndex() == 1) {
                        if (webView.getUrl().toString().equals(data[3])) {
                            return true;
                        } else {
                            if (data.length > 4) {
                                webView.postUrl(data[3], EncodingUtils.getBytes(data[4], "UTF-8"));
                            } else {
                                webView.loadUrl(data[3]);
                            }
                            webView.clearHistory();
                            return true;
                        }
                    }else if(webBackForwardList.getCurrentIndex() == 0){
                        return true;
                    }
                    webView.goBack();
                }

                return false;
            }
        });

        dialog.show();
    }


    /**
     * Adds one tab for each non-null list, in the order 證券, 期權, overseas stock, overseas futures,
     * 基金, keeping pageViews, tabNames and tabFuncMap in step. In multi-securities mode, rows with
     * oFilterList codes are dropped. Otherwise the tab's extra menu items are merged in. Tab
     * indices shift with which lists exist: with only LIST and ILIST, 基金 is index 1.
     */
    protected void createAccountsTitleAndView() {

        if (accountsObject.getLIST() != null) {

            if (accInfo.isMultiSecurities()){
                tabFuncMap.put("證券", getFilteredList(accountsObject.getLIST()));
            } else {
                tabFuncMap.put("證券", accountsObject.getLIST());
                mergeMenuItems("證券", tabFuncMap, "LIST");
            }

            pageViews.add(createTabView("證券"));
            tabNames.add("證券");
        }

        if (accountsObject.getFOLIST() != null) {

            if (accInfo.isMultiSecurities()){
                tabFuncMap.put("期權", getFilteredList(accountsObject.getFOLIST()));
            } else {
                tabFuncMap.put("期權", accountsObject.getFOLIST());
                mergeMenuItems("期權", tabFuncMap, "FOLIST");
            }

            pageViews.add(createTabView("期權"));
            tabNames.add("期權");
        }

        // Overseas stock and overseas futures tabs are added only outside multi-securities mode.
        if (accountsObject.getGLIST() != null && !accInfo.isMultiSecurities()) {

            if (accInfo.isMultiSecurities()){
                tabFuncMap.put(AccountHelper.TAB_OSTOCK, getFilteredList(accountsObject.getGLIST()));
            } else {
                tabFuncMap.put(AccountHelper.TAB_OSTOCK, accountsObject.getGLIST());
                mergeMenuItems(AccountHelper.TAB_OSTOCK, tabFuncMap, "GLIST");
            }

            pageViews.add(createTabView(AccountHelper.TAB_OSTOCK));
            tabNames.add(AccountHelper.TAB_OSTOCK);
        }

        if (accountsObject.getELIST() != null && !accInfo.isMultiSecurities()) {

            if (accInfo.isMultiSecurities()){
                tabFuncMap.put(AccountHelper.TAB_OFUTURES, getFilteredList(accountsObject.getELIST()));
            } else {
                tabFuncMap.put(AccountHelper.TAB_OFUTURES, accountsObject.getELIST());
                mergeMenuItems(AccountHelper.TAB_OFUTURES, tabFuncMap, "ELIST");
            }

            pageViews.add(createTabView(AccountHelper.TAB_OFUTURES));
            tabNames.add(AccountHelper.TAB_OFUTURES);
        }

        if (accountsObject.getILIST() != null) {

            if (accInfo.isMultiSecurities()){
                tabFuncMap.put("基金", getFilteredList(accountsObject.getILIST()));
            } else {
                tabFuncMap.put("基金", accountsObject.getILIST());
                mergeMenuItems("基金", tabFuncMap, "ILIST");
            }

            pageViews.add(createTabView("基金"));
            tabNames.add("基金");
        }

        // A saved tab past the end falls back to 0. For example, a saved 3 with two tabs becomes
        // 0.
        if (recordUserLastTab >= tabNames.size()) {
            recordUserLastTab = 0;
        }

    }

    /**
     * Replaces exactly one character after 'UST=' with CommonInfo.USType. With USType 2,
     * 'A=1&UST=0&B=3' becomes 'A=1&UST=2&B=3'. Callers first check that 'UST=' is present.
     */
    public static String updateUST(String command) {
        StringBuilder sb = new StringBuilder();
        sb.append(command.substring(0, command.indexOf("UST=") + 4));
        sb.append(CommonInfo.USType);
        sb.append(command.substring(command.indexOf("UST=") + 5, command.length()));
        return sb.toString();
    }

    /**
     * 產生分頁的功能列表畫面
     *
     * @param type 分頁名稱
     */
    protected View createTabView(String type) {

        // Builds a tab page as an expandable list. With trade buttons enabled or in
        // multi-securities mode there are two groups, trade buttons and then account functions;
        // otherwise there is one function group. getTradeButtonNecessity collects the button
        // names, and their count sizes the trade group.
        LayoutInflater inflater = activity.getLayoutInflater();

        View tabView = inflater.inflate(R.layout.accounts_v2_with_expandablelistview, null);

        // Our ExpandableListView that will contain
        // category and items belonging to categories
        ExpandableListView mExlistView = (ExpandableListView) tabView.findViewById(R.id.expandableListView);

        mExlistView.setGroupIndicator(null);

        // Consuming group clicks stops groups from collapsing. Every group is expanded right after
        // the adapter is set.
        mExlistView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        int groupCount = 1;

        if (accInfo.isMultiSecurities() || tradeButtonsEnabled) {
            groupCount = 2;
        }
        ArrayList<String> tradeButtonMounts = new ArrayList<>();
        if (tradeButtonsEnabled) {
            tradeButtonMounts = getTradeButtonNecessity(type);
        }

        mExlistView.setAdapter(new ExpandableAdapter(groupCount, tradeButtonMounts.size(), type, tradeButtonMounts));

        for (int i = 0; i < groupCount; i++) {
            mExlistView.expandGroup(i);
        }

        return tabView;

    }

    /**
     * Group 0 lists trade buttons when groupCount is above 1, and the last group lists the tab's
     * rows. Rows are built entirely in getChildView, so getChild, getGroup and the id methods
     * return placeholders.
     */
    private class ExpandableAdapter extends BaseExpandableListAdapter {

        private ArrayList<String> allTradeButton;
        private ArrayList<String> originalAllTradeButton;

        private String tabName;
        private int groupCount;
        private int tradeModeItemCount =  0;

        /**
         * allTradeButton is the name list from the collection pass; its order fixes each trade
         * row's button and icon.
         */
        public ExpandableAdapter(int groupCount, int tradeModeItemCount, String tabName, ArrayList<String> allTradeButton) {

            this.groupCount = groupCount;

            this.tabName = tabName;

            this.tradeModeItemCount = tradeModeItemCount;

            this.allTradeButton = allTradeButton;

        }

        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        /**
         * Recycles rows through a ViewHolder kept as the view tag. Icon, badge, size and position
         * are reset every time because a recycled view may last have shown the other kind of row.
         */
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            AccountsImageHelper.ViewHolder viewHolder;
            View view = convertView;

            if (view == null) {
                viewHolder = new AccountsImageHelper.ViewHolder();
                view = activity.getLayoutInflater().inflate(R.layout.account_list_item, parent, false);
                viewHolder.frame = (LinearLayout) view.findViewById(R.id.frame);
                viewHolder.icon = (ImageView) view.findViewById(R.id.imgView);
                viewHolder.title = (TextView) view.findViewById(R.id.txtView);
                viewHolder.divider = view.findViewById(R.id.divider);
                viewHolder.circle = (TextView) view.findViewById(R.id.textview_circle_number);
                view.setTag(viewHolder);
            } else {
                viewHolder = (AccountsImageHelper.ViewHolder) view.getTag();
            }

            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.circle.setVisibility(View.GONE);
            viewHolder.icon.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 40);
            viewHolder.icon.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 40);
            viewHolder.position = childPosition;

            // Trade row: binds the button whose collected name is at childPosition and loads icon
            // order<n> with n = childPosition + 1. For example, the second button uses order2.
            if (groupCount > 1 && groupPosition == 0) {
                view.setVisibility(View.VISIBLE);
                String uiName = allTradeButton.get(childPosition);

                addTabOrderButtons(tabName, viewHolder, allTradeButton, uiName, childPosition + 1);
                loadOrderIcon(String.valueOf(childPosition + 1), viewHolder);

            } else {

                // Function row: takes the menu item at the same position from the menu helper for
                // this tab's menu type.
                String menuType = AccountHelper.getMenuType(tabName);

                List<AccountMenuHelper.MenuItem> menuItems =
                        accountsObject.getAccountMenuHelper().findMenuItems(menuType);

                AccountMenuHelper.MenuItem item = menuItems.get(childPosition);
                String itemName = item.itemName;
                String itemCommandCode = item.itemCommandCode;

                // In multi-securities mode, the @SKIS and @FTSINC rows are hidden and returned
                // without a click listener.
                if(accInfo.isMultiSecurities()){

                    if(itemCommandCode.equals("@SKIS")){
                        view.setVisibility(View.GONE);
                        return view;
                    }

                    if(itemCommandCode.equals("@FTSINC")){
                        view.setVisibility(View.GONE);
                        return view;
                    }

                }
                view.setVisibility(View.VISIBLE);

                // Icon numbers continue after the trade buttons: with 3 trade buttons, the first
                // function row loads trade4.
                loadFunctionIcon(viewHolder, allTradeButton.size() + childPosition + 1, childPosition);

                UICalculator.getAutoTextSize(viewHolder.title, itemName.trim(), screenWidth, ratioWidth);

                // A tap first requires a network connection, then an account for this tab, before
                // doCommand runs with this row's position.
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (!TPUtil.isNetworkAvailable(activity)) {
                            Toast.makeText(activity, "無可用網路或交易主機連線異常，暫時無法使用帳務功能。", Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (CheckAccState(tabName)) {
                            doCommand(childPosition, tabName);
                        }
                    }
                });
            }

            return view;
        }

        /**
         * The trade group's size is the collected button count. The function group's size is the
         * number of the tab's tabFuncMap rows, or 0 when the tab has no entry.
         */
        public int getChildrenCount(int groupPosition) {
            if (groupCount > 1 && groupPosition == 0) {
                return tradeModeItemCount;
            } else {
                if (tabFuncMap.get(tabName) != null) {
                    return tabFuncMap.get(tabName).length;
                } else {
                    return 0;
                }
            }

        }

        public Object getGroup(int groupPosition) {
            return null;
        }

        public int getGroupCount() {
            return groupCount;
        }

        public long getGroupId(int groupPosition) {
            return 0;
        }

        /**
         * Headers are built fresh on every call: 交易功能 on one colour for the trade group and 帳務 on
         * another for the function group.
         */
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            TextView textView = new TextView(activity);
            textView.setTextColor(Color.WHITE);
            if (groupCount > 1 && groupPosition == 0) {
                textView.setBackgroundColor(0xFF003249);
                textView.setPadding(10, 10, 0, 10);
                UICalculator.getAutoTextSize(textView, "交易功能", (int) UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, 18));
            } else {
                textView.setBackgroundColor(0xFF431F00);
                textView.setPadding(10, 10, 0, 10);
                UICalculator.getAutoTextSize(textView, "帳務", (int) UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, 18));
            }
            return textView;
        }

        public boolean hasStableIds() {
            return false;
        }

        /**
         * Rows are not selectable. Taps are handled by the click listeners set in getChildView,
         * createOrderItem and createTitleView.
         */
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

    }

    /**
     * Loads drawable trade<orderIndex> into the holder; index is the row position passed along to
     * the helper.
     */
    protected void loadFunctionIcon(AccountsImageHelper.ViewHolder viewHolder, int orderIndex, int index) {
        imageHelper.getBitmapFromDrawableWithGlide("trade" + orderIndex, viewHolder, index);
    }

    /**
     * Loads drawable order<orderIdx> into the holder's icon.
     */
    protected void loadOrderIcon(String orderIdx, AccountsImageHelper.ViewHolder holder) {
        imageHelper.getBitmapFromDrawableWithGlide("order" + orderIdx, holder.icon);
    }

    /**
     * Clears the group's query selection and stops progress. The message is shown only when it is
     * non-empty.
     */
    private void callbackFailHandle(String message) {
        group.getQuerySelectData().clear();
        TPLib.TLHelper.stopProgressDialog();
        if (!TextUtils.isEmpty(message)) {
            showSimpleAlertDialog(message);
        }
    }

    /**
     * Posts to the UI thread, so callers on other threads can use it.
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
     * Handles a telegram reply; peterCode and gatewayCode must both be 0, otherwise the failure
     * path runs. For CAP WJIP, the JSONCollection goes straight to a detail page. Otherwise the
     * AccountsObject may first post a message alert. W3333 replies, and MEGA WKYC replies, then
     * open only the URL page. Other replies independently post an HTML detail page, a URL page
     * when there is no HTML, and a confirm dialog when DLG has a first entry.
     */
    @Override
    public void callback(TPTelegramData data) {
        if (data.peterCode == 0 && data.gatewayCode == 0) {

            if (accInfo.getTPProdID().equals("CAP") && data.funcID.equals("WJIP")) {
                final JSONCollection ao = (JSONCollection) data.tp;

                if (ao == null) {
                    return;
                }
                messageHandler.sendMessage(messageHandler.obtainMessage(2, ao));
                return;

            }

            final AccountsObject ao = (AccountsObject) data.tp;


            // A null result is handled like a failure, using the reply's message.
            if (ao == null) {
                callbackFailHandle(data.message);
                return;
            }

            if (!TextUtils.isEmpty(ao.getMSG())) {
                // A message action starting with "@" is resolved through the function links and
                // shown with an OK button that runs that command. Any other action is shown as a
                // plain notice, the same as when there is no action.
                if (ao.getMSGACT() != null && ao.getMSGACT().startsWith("@")) {
                    String cmd = ao.getMSGACT();
                    String funcCmd = ao.getLink_Func().get(cmd);
                    AlertMsgObj messageObj = new AlertMsgObj(ao.getMSG(), funcCmd);
                    messageHandler.sendMessage(messageHandler.obtainMessage(5, messageObj));
                    function.dismissProgressDialog();

                } else {
                    messageHandler.sendMessage(messageHandler.obtainMessage(3, ao.getMSG()));
                    function.dismissProgressDialog();
                    // After a plain message, W8001 and WBNK replies stop here; other replies go on
                    // to the checks below.
                    if (data.parse_funcID.startsWith("W8001") || data.parse_funcID.startsWith("WBNK")) {
                        return;
                    }
                }
            }

            // These function ids open the result's URL page and skip the HTML and dialog checks.
            if (data.parse_funcID.startsWith("W3333") ||
                    (accInfo.getTPProdID().equals("MEGA") && data.parse_funcID.startsWith("WKYC"))) {

                function.dismissProgressDialog();
                Message message = new Message();
                message.what = 4;
                message.obj = ao;
                messageHandler.sendMessage(message);
                return;

            }


            if (!TextUtils.isEmpty(ao.getHTML())) {
                //如果有HTML，就讓handler去show
                messageHandler.sendMessage(messageHandler.obtainMessage(1, ao));
            }

            //判斷是否有URL，網址切換來源
            if (!TextUtils.isEmpty(ao.getURL()) && TextUtils.isEmpty(ao.getHTML())) {
                messageHandler.sendMessage(messageHandler.obtainMessage(4, ao));
            }

            if (ao.getDLG() != null && ao.getDLG().length != 0 && !TextUtils.isEmpty(ao.getDLG()[0])) {
                messageHandler.sendMessage(messageHandler.obtainMessage(17, ao));
            }
        } else {
            callbackFailHandle(data.message);
        }

    }

    @Override
    public void onError(String errorMessage) {
        showSimpleAlertDialog(errorMessage);
    }

    /**
     * Shows progress, records the command in detailParameter, rewrites the UST value when one is
     * present, and queues message 24 to publish it. detailParameter must already be set.
     */
    @Override
    public void onSendCommand(String recvFunctionId, String telegramCommand) {
        TPLib.TLHelper.showProgressDialog(ACCInfo.getMessage("A_PAGE_DATA_LOADING"));

        detailParameter.telegramCmd = telegramCommand;

        if (!TextUtils.isEmpty(telegramCommand) && telegramCommand.contains("UST=")) {
            telegramCommand = updateUST(telegramCommand);
            detailParameter.telegramCmd = telegramCommand;
        }

        messageHandler.sendMessage(messageHandler.obtainMessage(24, telegramCommand));
    }

    @Override
    public void onPublishCommandFail(String recvFunctionId, String recvGatewayCode, int recvPeterCode, boolean waitingResponse) {
        TPLib.TLHelper.stopProgressDialog();
        showSimpleAlertDialog(ACCInfo.getMessage("ERROR_NO_AVAILABLE_NETWORK"));
    }

    @Override
    public void callbackTimeout(String recvFunctionId, String recvGatewayCode) {
        TPLib.TLHelper.stopProgressDialog();
        showSimpleAlertDialog(ACCInfo.getMessage("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
    }

    /**
     * Records 'id=command' as the page source and stores the title. Bracketed commands go to
     * executeQueryWithKPPARAM. Plain commands are expanded by processCommand with an empty
     * parameter map and started with subStart, and the expanded text is kept in detailParameter.
     */
    private void doQueryCommand(String recvParseFunctionId, String pageTitle, String command) {

        detailParameter.setPageSourceCommand(recvParseFunctionId + "=" + command);
        detailParameter.pageTitle = pageTitle;

        if (command.startsWith("[") || command.startsWith("{")) {
            accountDialog.executeQueryWithKPPARAM(recvParseFunctionId, command, null);
        } else {
            HashMap<String, String> kpparamMap = new HashMap<String, String>();
            String message = accountDialog.processCommand(command, kpparamMap);
            detailParameter.telegramCmd = message;
            accountDialog.subStart(message, true);
        }

    }

    /**
     * For a %-prefixed function code, shows a bottom dialog with one button per sub-list row; a
     * null sub-list shows nothing. Each row is [title, function id, command]. The row is stored as
     * the button tag and later run through doQueryCommand, which closes the dialog.
     */
    private void doSubCommand(String funcCode, String pageTitle) {
        subList = accountsObject.getSUBLIST(funcCode);

        if (subList == null) {
            return;
        }

        LayoutInflater factory = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 底部按鈕
        View subView = factory.inflate(R.layout.androidcht_ui_account_bottom_dialog, null);

        final Dialog bDialog = new Dialog(activity);
        bDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        bDialog.setContentView(subView);
        bDialog.setCancelable(true);

        TextView sub_title = (TextView) bDialog.findViewById(R.id.androidcht_ui_account_bottom_dialog_titleTextView);
        sub_title.setText(pageTitle);

        LinearLayout mLinearLayout = (LinearLayout) bDialog.findViewById(R.id.androidcht_ui_account_bottom_dialog_button_view);

        for (String[] item : subList) {
            Button button = (Button) factory.inflate(R.layout.androidcht_ui_account_button, null);

            button.setText(item[0]);

            button.setTag(item);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String[] tag = (String[]) v.getTag();
                    String recvCmd = tag[2];
                    String recvParseFunctionId = tag[1];
                    String pageTitle = tag[0];

                    detailParameter.pageTitle = pageTitle;

                    doQueryCommand(recvParseFunctionId, pageTitle, recvCmd);

                    bDialog.dismiss();
                }
            });

            mLinearLayout.addView(button);
        }

        Button cancelButton = (Button) bDialog.findViewById(R.id.androidcht_ui_account_bottom_dialog_button);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bDialog.dismiss();
            }
        });

        DialogUtility.showPopFromBottomDialog(bDialog, null);
    }

    /**
     * Sub-list from the last doSubCommand call, with rows of the form [title, function id,
     * command].
     */
    private String[][] subList;

    /**
     * Runs row funcSelectIndex of the TLIST functions, so the index must lie within the array.
     * detailParameter is marked as a TLIST call from source 1. %-prefixed ids open the sub-list
     * dialog; other ids query through accountDialog.
     */
    public void RunTlistFloatingFunc(int funcSelectIndex) {
        if (accountsObject == null || accountsObject.getTLIST() == null) {
            return;
        }

        String[][] tlistFunctions = accountsObject.getTLIST();

        String telegramCommand = tlistFunctions[funcSelectIndex][2];
        String parseFunctionId = tlistFunctions[funcSelectIndex][1];
        String title = tlistFunctions[funcSelectIndex][0];

        detailParameter = new AccountsDetail.Parameter(parseFunctionId + "=" + telegramCommand);
        detailParameter.isTlist = true;
        detailParameter.pageTitle = title;
        detailParameter.funcSelectIndex = funcSelectIndex;
        detailParameter.funcList = tlistFunctions;
        detailParameter.source = 1;

        if (parseFunctionId.startsWith("%")) {
            doSubCommand(parseFunctionId, title);
        } else {
            accountDialog.executeQuery(parseFunctionId, telegramCommand, null, null);
        }
    }

    /**
     * Resolves a tab row to a title, function id and command. In multi-securities mode, when the
     * menu helper's item count differs from the filtered tabFuncMap rows, the tabFuncMap row is
     * used. Otherwise, an index within the menu items uses the MenuItem, and one past them uses
     * tabFuncMap. The result goes into a new detailParameter before dispatch.
     */
    protected void doCommand(int funcSelectIndex, String type) {

        String parseFunctionId = AccountHelper.getMenuType(type);

        List<AccountMenuHelper.MenuItem> menuItems = accountsObject.getAccountMenuHelper().findMenuItems(parseFunctionId);

        String telegramCommand = null;
        String pageTitle = null;
        AccountMenuHelper.MenuItem menuItem = null;

        if (accInfo.isMultiSecurities() && menuItems.size() != tabFuncMap.get(type).length) {

            telegramCommand = tabFuncMap.get(type)[funcSelectIndex][2];
            parseFunctionId = tabFuncMap.get(type)[funcSelectIndex][1];
            pageTitle = tabFuncMap.get(type)[funcSelectIndex][0];

        } else if (funcSelectIndex < menuItems.size()) {

            menuItem = menuItems.get(funcSelectIndex);
            telegramCommand = menuItem.itemCommand;
            parseFunctionId = menuItem.itemCommandCode;
            pageTitle = menuItem.itemName;

        } else {

            telegramCommand = tabFuncMap.get(type)[funcSelectIndex][2];
            parseFunctionId = tabFuncMap.get(type)[funcSelectIndex][1];
            pageTitle = tabFuncMap.get(type)[funcSelectIndex][0];

        }

        detailParameter = new AccountsDetail.Parameter(parseFunctionId + "=" + telegramCommand);
        detailParameter.funcSelectIndex = funcSelectIndex;
        detailParameter.funcList = tabFuncMap.get(type);
        detailParameter.pageTitle = pageTitle;
        detailParameter.menuItem = menuItem;

        // Commands with UST= refresh the US type in both AccountVariable instances, so the
        // expanded command carries the current value.
        if (!TextUtils.isEmpty(telegramCommand) && telegramCommand.contains("UST=")) {
            accountVariable.setUSType(CommonInfo.USType);
            AccountVariable id = accountDialog.getmVariable();
            id.setUSType(CommonInfo.USType);
            accountDialog.setmVariable(id);
        }

        // A non-empty or null command is always dispatched. shouldSkipCommand is consulted only
        // when the command is exactly the empty string.
        if (!"".equals(telegramCommand) || !shouldSkipCommand(pageTitle, parseFunctionId)) {
            dispatchCommand(parseFunctionId, pageTitle, telegramCommand);
        }
    }

    /**
     * %-prefixed ids open the sub-list dialog; all others go to doQueryCommand.
     */
    protected void dispatchCommand(String parseFuncId, String pageTitle, String telegramString){
        if (parseFuncId.startsWith("%")) {
            doSubCommand(parseFuncId, pageTitle);
        } else {
            doQueryCommand(parseFuncId, pageTitle, telegramString);
        }
    }

    /**
     * Subclass hook. The default false lets empty commands through as well.
     */
    protected boolean shouldSkipCommand(String itemName, String itemCommandCode){
        return false;
    }

    @Override
    public void onCommandReplaced(String oldTelegramCmd, String newTelegramCmd) {

    }

    /**
     * 檢查該分頁是否有對應的帳號
     */
    protected boolean CheckAccState(String type) {

        // Blocks a tab's functions when the group has no accounts of its type and shows that
        // type's error message: 證券 0, 期權 1, 複委託 2, overseas futures 3, 基金 6. Names outside this
        // list pass.
        if (type.equals("證券")) {
            if (group.getTotalAccountList(0).size() == 0) {
                showSimpleAlertDialog(ACCInfo.getMessage("ERR_SULIST_NULL"));
                return false;
            }
        } else if (type.equals("期權")) {
            if (group.getTotalAccountList(1).size() == 0) {
                showSimpleAlertDialog(ACCInfo.getMessage("ERR_FULIST_NULL"));
                return false;
            }
        } else if (type.equals("複委託")) {
            if (group.getTotalAccountList(2).size() == 0) {
                showSimpleAlertDialog(ACCInfo.getMessage("ERR_GULIST_NULL"));
                return false;
            }
        } else if (type.equals(AccountHelper.TAB_OFUTURES)) {
            if (group.getTotalAccountList(3).size() == 0) {
                showSimpleAlertDialog(ACCInfo.getMessage("ERR_EULIST_NULL"));
                return false;
            }
        } else if (type.equals("基金")) {
            if (group.getTotalAccountList(6).size() == 0) {
                showSimpleAlertDialog(ACCInfo.getMessage("ERR_IULIST_NULL"));
                return false;
            }
        }

        return true;
    }


    /**
     * Works in two modes. With a null viewHolder, it only collects button names into
     * allOrderButton in creator order, which fixes each button's row and icon number. With a
     * holder, it binds the button whose name equals uiName and stops there. The tab's main order
     * button comes first, then futures option, overseas option, speed order, extra and subclass
     * buttons.
     */
    protected void addTabOrderButtons(final String tabName, AccountsImageHelper.ViewHolder viewHolder, ArrayList<String> allOrderButton, String uiName, int index) {

        String name = "";

        // The default name is the tab name plus 下單; 基金 gets none. 期權 and the overseas futures tab
        // take names from the message tables, with overrides when their keys exist.
        if(!tabName.equals("基金")){
            name = tabName + "下單";
        }

        if (tabName.equals("期權")) {
            name = ACCInfo.getInstance().getMessageWithDefaultString("FUTURES_ORDER_NAME", "期貨下單");
            if(CommonUtility.getMessageProperties(activity).containsKey("OPTION_ORDER_NAME")){
                name = CommonUtility.getMessageProperties(activity).getProperty("OPTION_ORDER_NAME");
            }
        } else if (tabName.equals(AccountHelper.TAB_OFUTURES)) {
            name = ACCInfo.getInstance().getMessageWithDefaultString("OVERSEA_FUTURES_ORDER_NAME", "海外期貨下單");
            if (CommonInfo.isUsingOrderScreenV2 && ACCInfo.getInstance().containMessageKey("EO_ORDER_FUTURE")) {
                name = ACCInfo.getMessage("EO_ORDER_FUTURE");
            } else if (CommonUtility.getMessageProperties(activity).containsKey("OVERSEA_OPTION_ORDER_NAME")) {
                name = CommonUtility.getMessageProperties(activity).getProperty("OVERSEA_OPTION_ORDER_NAME");
            }
        }

        // Binding pass for the main order button. The click checks for an account through
        // AccountHelper, then opens the tab's order screen; for the overseas futures tab, the
        // order screen V2 flag chooses which event.
        if (viewHolder != null && uiName.equals(name)) {
            createOrderItem(name, String.valueOf(index), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!AccountHelper.hasAccount(tabName)) {
                        messageHandler.sendMessage(messageHandler.obtainMessage(7, ACCInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE")));
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    if (tabName.equals("證券")) {
                        bundle.putString("FunctionEvent", "SO_Order");
                    } else if (tabName.equals("期權")) {
                        bundle.putString("FunctionEvent", "FO_Order_Future");
                    } else if (tabName.equals(AccountHelper.TAB_OSTOCK)) {
                        bundle.putString("FunctionEvent", "GO_Order");
                    } else if (tabName.equals(AccountHelper.TAB_OFUTURES)) {
                        if (CommonInfo.isUsingOrderScreenV2) {
                            bundle.putString("FunctionEvent", "EO_Order_Future");
                        } else {
                            bundle.putString("FunctionEvent", "EO_Order");
                        }
                    }
                    bundle.putBundle("Config", new Bundle());
                    function.doFunctionEvent(bundle);
                }
            }, viewHolder);
            return;

        } else if (!TextUtils.isEmpty(name)) {
            // Collection pass: each name is added once.
            if (!allOrderButton.contains(name)) {
                allOrderButton.add(name);
            }
        }
        createFuturesOptionPageOrderButton(tabName, viewHolder, allOrderButton, uiName);
        createOverSeasOptionsButton(tabName, viewHolder, allOrderButton, uiName);
        createSpeedOrderButton(tabName, viewHolder, allOrderButton, uiName);
        createExtraTradeButton(tabName, viewHolder, allOrderButton, uiName);
        addExtraButtons(tabName, viewHolder, allOrderButton, uiName);

    }

    /**
     * Shared click handler for order buttons. It checks in order: a required but missing account
     * shows notice 7; otherwise a touch alert may block; otherwise the bundle is dispatched.
     */
    class OrderButtonClickListener implements View.OnClickListener {

        String tabName;
        Bundle bundle;
        boolean requireAccount;
        boolean checkTouchAlert;

        public OrderButtonClickListener(String tabName, Bundle bundle, boolean requireAccount, boolean checkTouchAlert) {
            this.tabName = tabName;
            this.bundle = bundle;
            this.requireAccount = requireAccount;
            this.checkTouchAlert = checkTouchAlert;
        }

        @Override
        public void onClick(View v) {
            boolean hasAccount = AccountHelper.hasAccount(tabName);
            if (requireAccount && !hasAccount) {
                messageHandler.sendMessage(messageHandler.obtainMessage(7, accInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE")));
            } else if (checkTouchAlert && showTouchAlertIfNeeded(bundle)) {
                return;
            } else {
                dispatchFunctionEvent(bundle);
            }
        }
    }

    /**
     * Subclass hook for extra buttons, called last in both passes.
     */
    protected void addExtraButtons(String tabName, AccountsImageHelper.ViewHolder viewHolder, ArrayList<String> allOrderButton, String uiName) {

    }

    protected void dispatchFunctionEvent(Bundle bundle) {
        function.doFunctionEvent(bundle);
    }

    /**
     * Subclass hook. null means the menu type has no extra items.
     */
    protected List<AccountMenuHelper.MenuItem> getExtraMenuItems(String menuType) {

        return null;
    }

    /**
     * Merges subclass extra menu items into the tab's rows. When the menu helper's items plus the
     * extras differ in count from the current rows, a new array of that total size replaces the
     * tab's entry in tabFuncMap.
     */
    protected void mergeMenuItems(String tabName, Hashtable<String, String[][]> tabFuncMap, String menuType) {

        List<AccountMenuHelper.MenuItem> newMenuItems = accountsObject.getAccountMenuHelper().findMenuItems(menuType);

        List<AccountMenuHelper.MenuItem> extraMenuItems = getExtraMenuItems(menuType);

        String[][] oldMenuItems = tabFuncMap.get(tabName);

        if (extraMenuItems != null && !extraMenuItems.isEmpty()) {
            newMenuItems.addAll(extraMenuItems);
        }
        if (newMenuItems.size() != oldMenuItems.length) {

            String[][] items = new String[newMenuItems.size()][3];

            for (int i = 0; i < oldMenuItems.length; i++) {

                items[i] = oldMenuItems[i];

            }
            int count = 0;
            for (AccountMenuHelper.MenuItem menuItem : extraMenuItems) {

                String[] menuItemStringArray = {
                        menuItem.itemName,
                        menuItem.itemCommandCode,
                        menuItem.itemCommand
                };

                items[count] = menuItemStringArray;
                count++;
            }

            tabFuncMap.put(tabName, items);
        }
    }

    /**
     * Serves the prebuilt tab pages. instantiateItem adds a page and returns the page itself as
     * its key, so isViewFromObject compares by identity, and destroyItem removes the page from the
     * container.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        private ArrayList<View> views;
        private ArrayList<String> title;

        public ViewPagerAdapter(ArrayList<View> views, ArrayList<String> title) {
            this.views = views;
            this.title = title;
        }

        @Override
        public int getCount() {
            if (views == null) {
                return 0;
            } else
                return views.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return title.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object ? true : false;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position), 0);
            return views.get(position);
        }
    }

    /**
     * Can only hide the manager button, making it invisible rather than gone. This happens when
     * the main menu already has MENU_I26, or when CA key input mode is 4 outside the telecom
     * product.
     */
    private void checkAccountManageButtonVisible() {

        if (isMainMenuHasAccountManager()) {

            accountManagerButton.setVisibility(View.INVISIBLE);

        } else if (accInfo.getCA_GENKEY_INPUT_MODE() == 4 &&
                CommonInfo.productType != CommonInfo.VERSION_TELECOM) {
            accountManagerButton.setVisibility(View.INVISIBLE);
        }
    }

    private Button accountManagerButton;

    /**
     * Splits MENU_Code on commas and looks for an exact MENU_I26 entry. A missing property gives
     * false.
     */
    private boolean isMainMenuHasAccountManager()  {
        String cfCode[] = null;
        if (configProperties.getProperty("MENU_Code") != null) {
            cfCode = configProperties.getProperty("MENU_Code").split(",");
        }

        if (cfCode == null || cfCode.length == 0) {
            return false;
        }
        for (String code : cfCode) {
            //if found, then do not show
            if (code.equals("MENU_I26")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies only when there is exactly one account of type 1. If its touch string is non-empty,
     * the string is shown and true blocks the order. An empty string returns false and lets the
     * order proceed.
     */
    protected boolean showTouchAlertIfNeeded(Bundle bundle) {
        UserGroup userGroup = UserGroup.getInstance();
        if (userGroup.getTotalAccountList(1).size() == 1) {

            UserDetailInfo info = userGroup.getTotalAccountList(1).get(0);

            String touchAlertMessage = info.getTOUCHSTR();

            if (!touchAlertMessage.equals("")) {
                showSimpleAlertDialog(touchAlertMessage);
            } else {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Delegates with no photo and the product id as the forward server; the boolean argument is
     * not read.
     */
    public boolean sendSubPageCommand(String command, String message, boolean isSendMessagertras) {
        return sendSubPageCommand(command, null, message, accInfo.getTPProdID());
    }

    public boolean sendSubPageCommand(String command, byte[] photoContent, String message, String forwardServer) {
        AccountWebView.AccountWebViewCallback.TPCommandParameter parameter =
                new AccountWebView.AccountWebViewCallback.TPCommandParameter(command, message, forwardServer);
        parameter.photoContent = photoContent;
        return sendSubPageCommand(parameter);
    }

    /**
     * A bracketed command with a key runs as a query and returns true. Otherwise, the text after
     * the first ']' or '}' is sent: '[K]W1' sends 'W1'. Variables are replaced when the original
     * command contains the 0x02 control character. The command is published as TP_SERVER to the
     * forward server, 'p' by default, and a parsed reply goes to callback. All other paths,
     * including an empty command, return false.
     */
    public boolean sendSubPageCommand(AccountWebView.AccountWebViewCallback.TPCommandParameter parameter) {
        String command = parameter.command;
        String message = parameter.message;
        byte[] photoContent = parameter.photoContent;
        Logger.debug("AccountsV2UsingOneListView::sendSubPageCommand([command=" + command
                + "][msg=" + message + "][type=" + parameter.type + "][forwardServer=" +
                parameter.forwardServer + "])");
        boolean isSendMessagertras= false;
        if (!TextUtils.isEmpty(command)) {
            if (command.startsWith("[") || command.startsWith("{")) {
                if (!TextUtils.isEmpty(parameter.key)) {
                    executeQuery(parameter.key, command, null, null);
                    return true;
                }
            }
            if (command.indexOf("]") != -1) {
                command = command.substring(command.indexOf("]") + 1);
            } else if (command.indexOf("}") != -1) {
                command = command.substring(command.indexOf("}") + 1);
            }
            // 原始指令含有控制字元 0x02 時，替換指令中的變數
            int index2 = parameter.command.indexOf(2);
            if (index2 > -1) {
                command = AccountDetailHelper.replaceCommandVariable(getActivity(), command, null, null);
            }
            final String fserver = TextUtils.isEmpty(parameter.forwardServer) ? "p" : parameter.forwardServer;
            final String tpid = ACCInfo.getInstance().getTPProdID();
            final String funcName = "TP_SERVER";
            PublishTelegram.getInstance().send(fserver, funcName, tpid, command, photoContent, new ICallback() {
                @Override
                public void callback(TelegramData data) {
                    TPTelegramData tpData = TPParse.parseTelegram(activity, data);
                    if (tpData != null) {
                        AccountsV2UsingOneListView.this.callback(tpData);
                    }
                }

                @Override
                public void callbackTimeout() {

                }
            });
        }

        return isSendMessagertras;
    }

    @Override
    public void onCancel(DialogInterface dialog, boolean force) {
    }

    /**
     * Routes AccountWebView requests back to this fragment: queries, command publishing and new
     * web pages go to fragment methods, and exit pops the back stack.
     */
    public class MyAccountWebViewCallback implements AccountWebView.AccountWebViewCallback {

        private Activity activity;
        private IFunction function;

        public MyAccountWebViewCallback(Activity activity, IFunction function) {

            this.activity = activity;

            this.function = function;

        }

        @Override
        public void executeQuery(String funcCode, String command, String url, String beginIndex) {
            AccountsV2UsingOneListView.this.executeQuery(funcCode, command, url, beginIndex);
        }

        @Override
        public void onChangeEOSTOCK(String[] items) {

        }

        @Override
        public void onChangeSOSTOCK(String[] items) {

        }

        @Override
        public void onExitApp() {
            AccountsV2UsingOneListView.this.getFragmentManager().popBackStack();
        }

        @Override
        public void onSendEddaTelegram(String message, IWebViewClientTelegram webviewTelegram) {

        }

        @Override
        public void dialPhone(String phoneNumber) {

        }

        @Override
        public View addChangeSOStock(String[] items) {
            return null;
        }

        @Override
        public void onSendScanTelegram(String message, IWebViewClientTelegram webviewTelegram) {

        }

        @Override
        public void doTpCommandAction(String functionName) {

        }

        @Override
        public void showSOActionPopUpWindow(String[] params, List<View> viewData, String[] viewID, Boolean isWeb) {

        }

        @Override
        public void getStkSOActionPopUpWindow(String[] viewID) {

        }

        @Override
        public void onForward(ForwardId forwardId, Object data) {

        }

        @Override
        public void sendTelegramCommand(TPCommandParameter tpCommandParameter) {

        }

        @Override
        public void showMenuFeatures(String functionName) {

        }

        /**
         * Both branches end in the four-argument sendSubPageCommand, with no photo and the product
         * id as the forward server.
         */
        @Override
        public boolean onPublishTPCommand(String command, String message) {
            if (message == null) {
                return sendSubPageCommand(command, null, false);
            } else {
                return sendSubPageCommand(command, message, true);
            }
        }

        @Override
        public boolean onPublishTPCommand(String command, byte[] photoContent, String message, String
                forwardServer) {
            TPCommandParameter parameter = new TPCommandParameter(command, message,
                    forwardServer);
            parameter.photoContent = photoContent;
            return onPublishTPCommand(parameter);
        }

        @Override
        public boolean onPublishTPCommand(TPCommandParameter tpCommandParameter) {
            return sendSubPageCommand(tpCommandParameter);
        }

        @Override
        public void do$Action(String functionName) {


        }

        /**
         * Same dispatch as ShowURLData but using this callback's activity and function. Type 0
         * uses the dialog or an external viewer, type 1 uses an external viewer and finishes, and
         * types 2 and 3 open a new page or the dialog. As in ShowURLData, parsing the type happens
         * before the try.
         */
        @Override
        public void showNewWebPage(String[] postUrl) {

            boolean isOpenNewActivity = !postUrl[0].equals("N");

            int showType = Integer.parseInt(TPUtil.trim(postUrl[1]));

            String showTitle = postUrl[2];

            String url = postUrl[3];

            try {
                switch (showType) {
                    case 0:

                        if (postUrl.length > 4) {
                            ShowDialog(postUrl);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(url));
                            activity.startActivity(intent);
                        }

                        break;

                    case 1:

                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        activity.startActivity(intent);
                        activity.finish();
                        break;

                    case 2:

                        if (isOpenNewActivity) {
                            Bundle bundle = new Bundle();
                            bundle.putString("FunctionType", "EventManager");
                            bundle.putString("FunctionEvent", "ShowTradeWebUrl");

                            Bundle config = new Bundle();
                            config.putString("webviewtitle", showTitle);
                            config.putString("webviewrul", url);
                            if (postUrl.length > 4) {
                                config.putString("postData", postUrl[4]);
                            }
                            bundle.putBundle("Config", config);

                            function.doFunctionEvent(bundle);
                        } else {
                            ShowDialog(postUrl);
                        }
                        break;

                    case 3:

                        if (isOpenNewActivity) {
                            Bundle bundle = new Bundle();
                            bundle.putString("FunctionType", "EventManager");
                            bundle.putString("FunctionEvent", "ShowTradeWebUrl");

                            Bundle config = new Bundle();
                            config.putString("webviewtitle", showTitle);
                            config.putString("webviewrul", url);
                            if (postUrl.length > 4) {
                                config.putString("postData", postUrl[4]);
                            }
                            bundle.putBundle("Config", config);

                            function.doFunctionEvent(bundle);
                        } else {
                            ShowDialog(postUrl);
                        }

                        break;

                    default:

                        break;


                }

            } catch (Exception e) {

                e.printStackTrace();

            }
        }

    }

    private void executeQuery(String recvFuncID, String parameter, String offset, String beginIndex) {
    }

    /**
     * Fits the title to the screen width and puts the click on the frame; the order string is not
     * used here.
     */
    protected void createOrderItem(String name, String order, View.OnClickListener onClickListener, AccountsImageHelper.ViewHolder viewHolder) {
        UICalculator.getAutoTextSize(viewHolder.title, name, (int) UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, 18));
        viewHolder.frame.setOnClickListener(onClickListener);
    }

    /**
     * Adds the odd-lot order button on the 證券 tab when odd-lot trading is open, then the tab's
     * title menu items. In the binding pass, the item whose name matches uiName gets its view from
     * createTitleView.
     */
    private void createExtraTradeButton(final String tabName, AccountsImageHelper.ViewHolder viewHolder, ArrayList<String> allOrderButton, String uiName) {
        String menuType = AccountHelper.getTitleMenuType(tabName);

        if (accInfo.isOpenOddLotTrading() && tabName.equals("證券")) {
            // ODDLOT_ORDER must exist in the message properties whenever odd-lot trading is open,
            // because it is compared with equals below.
            String oddLotOrder = CommonUtility.getMessageProperties(activity).getProperty("ODDLOT_ORDER");
            String order = "";
            for (int i = 0; i < allOrderButton.size(); i++)
                if (oddLotOrder.equals(allOrderButton.get(i))) order = String.valueOf(i + 1);

            if (viewHolder != null && uiName.equals(oddLotOrder)) {
                createOrderItem(
                        oddLotOrder,
                        order,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!AccountHelper.hasAccount(tabName)) {
                                    messageHandler.sendMessage(messageHandler.obtainMessage(7, accInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE")));
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("FunctionType", "EventManager");
                                    bundle.putString("FunctionEvent", "ODDLOT_Order");
                                    bundle.putBundle("Config", new Bundle());
                                    function.doFunctionEvent(bundle);
                                }

                            }
                        },
                        viewHolder
                );
            } else if (!allOrderButton.contains(uiName)) {
                allOrderButton.add(oddLotOrder);
            }

        }

        // A null menu type means the tab has no title menu items.
        if (menuType != null) {
            List<AccountMenuHelper.MenuItem> menuItems = accountsObject.getAccountMenuHelper().findMenuItems(menuType);

            if (menuItems != null && !menuItems.isEmpty()) {
                for (int i = 0; i < menuItems.size(); i++) {

                    AccountMenuHelper.MenuItem menuItem = menuItems.get(i);
                    String itemName = menuItem.itemName;

                    if (viewHolder != null && uiName.equals(itemName)) {
                        createTitleView(menuItem, i, viewHolder);
                        break;
                    } else if (!allOrderButton.contains(itemName)) {
                        allOrderButton.add(itemName);

                    }
                }
            }
        }
    }


    /**
     * 期權 only. Adds, in fixed order, the options order button and then the stop, touch, futures
     * touch and options touch buttons, each gated by its accInfo flag.
     */
    private void createFuturesOptionPageOrderButton(String tabName, AccountsImageHelper.ViewHolder viewHolder,
                                                    ArrayList<String> indexList, String uiName) {
        if (!tabName.equals("期權")) {
            return;
        }

        Bundle bundle = getDefaultBundle("FO_Order_Option");
        initOrCreateOrderButton(tabName, viewHolder, indexList, uiName,
                accInfo.getMessageWithDefaultString("OPTIONS_ORDER", "選擇權下單"),
                "Option",
                bundle);

        if (accInfo.getFO_STOP()) {
            bundle = getDefaultBundle("FO_Order_Stop");
            // Stop orders require an account except for PSC, and they check the touch alert before
            // opening.
            initOrCreateOrderButton(tabName, viewHolder, indexList, uiName,
                    accInfo.getMessageWithDefaultString("FO_ORDER_STOP", "期權停損下單"),
                    "StopOrder",
                    bundle,
                    !ACCInfo.getInstance().getTPProdID().equals("PSC"),
                    true);
        }

        if (accInfo.isFO_TOUCH()) {
            bundle = getDefaultBundle("FO_Order_Touch");
            initOrCreateOrderButton(tabName, viewHolder, indexList, uiName,
                    accInfo.getMessageWithDefaultString("FO_ORDER_TOUCH", "期權條件下單"),
                    "ConditionOrder",
                    bundle,
                    true);
        }

        if (accInfo.isFO_TOUCH_FUTURES()) {
            bundle = getDefaultBundle("FO_Order_Touch_Futures");
            initOrCreateOrderButton(tabName, viewHolder, indexList, uiName,
                    accInfo.getMessageWithDefaultString("FUTURES_CONDITION_ORDER", "期貨條件下單"),
                    "W1001",
                    bundle,
                    true);
        }

        if (accInfo.isFO_TOUCH_OPTION()) {
            bundle = getDefaultBundle("FO_Order_Touch_Option");
            initOrCreateOrderButton(tabName, viewHolder, indexList, uiName,
                    accInfo.getMessageWithDefaultString("OPTION_CONDITION_ORDER", "選擇權條件下單"),
                    "Option",
                    bundle,
                    true);
        }
    }

    /**
     * Event bundle with the given event name and an empty Config.
     */
    private Bundle getDefaultBundle(String tabName) {
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", tabName);
        bundle.putBundle("Config", new Bundle());
        return bundle;
    }

    private void initOrCreateOrderButton(String tabName, AccountsImageHelper.ViewHolder viewHolder, ArrayList<String> allOrderButton, String uiName, String name, String idx, Bundle bundle) {
        initOrCreateOrderButton(tabName, viewHolder, allOrderButton, uiName, name, idx, bundle, true, false);
    }

    private void initOrCreateOrderButton(String tabName, AccountsImageHelper.ViewHolder viewHolder, ArrayList<String> allOrderButton, String uiName, String name, String idx, Bundle bundle, boolean checkTouchAlert) {
        initOrCreateOrderButton(tabName, viewHolder, allOrderButton, uiName, name, idx, bundle, true, checkTouchAlert);
    }

    /**
     * Binding pass: falls back to index W9999 when idx is empty, then binds an
     * OrderButtonClickListener. Collection pass: adds the name once.
     */
    private void initOrCreateOrderButton(String tabName, AccountsImageHelper.ViewHolder viewHolder,
                                         ArrayList<String> allOrderButton, String uiName, String name, String idx,
                                         Bundle bundle, boolean requireAccount, boolean checkTouchAlert) {
        if (viewHolder != null && uiName.equals(name)) {
            if (TextUtils.isEmpty(idx)) {
                idx = "W9999";
            }
            createOrderItem(name, idx, new OrderButtonClickListener(tabName, bundle, requireAccount, checkTouchAlert), viewHolder);

        } else if (!allOrderButton.contains(name)) {
            allOrderButton.add(name);
        }
    }

    /**
     * Only on the overseas futures tab, and only when MENU_Code contains MENU_I204 as a substring.
     * Order screen V2 uses its own options event; otherwise EO_Order is used with
     * OverSeasOptionOrder set.
     */
    private void createOverSeasOptionsButton(String tabName, AccountsImageHelper.ViewHolder viewHolder, ArrayList<String> allOrderButton, String uiName) {
        if (tabName.equals(AccountHelper.TAB_OFUTURES) &&
                CommonUtility.getConfigProperties(activity).getProperty("MENU_Code").contains("MENU_I204")) {
            Bundle bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");
            Bundle extra = new Bundle();
            if (CommonInfo.isUsingOrderScreenV2) {
                bundle.putString("FunctionEvent", "EO_Order_Option");
            } else {
                bundle.putString("FunctionEvent", "EO_Order");
                extra.putBoolean("OverSeasOptionOrder", true);
            }
            bundle.putBundle("Config", extra);
            initOrCreateOrderButton(tabName, viewHolder, allOrderButton, uiName, "海外選擇權下單", "Option", bundle, true);
        }
    }

    /**
     * Adds speed order buttons when speed order is enabled and the tab's market bit is set. 期權 can
     * add both a futures and an options button, then returns. Other tabs fill one bundle and add
     * it only when a market matched and a title exists.
     */
    private void createSpeedOrderButton(String tabName, AccountsImageHelper.ViewHolder viewHolder, ArrayList<String> allOrderButton, String uiName) {
        boolean hasSpeedOrder = Properties.getInstance().enableSpeedOrder;

        if (!hasSpeedOrder) {
            return;
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");
            final Bundle extra = new Bundle();
            boolean create = false;

            String oTitle = null, parseFunctionId = "W1001S";
            if (tabName.equals("證券") && hasMarket(SpeedOrderMarket.STOCK)) {
                oTitle = accInfo.getMessageWithDefaultString("STOCK_SPEEDORDER_TEXT", (tabName + "閃電下單"));
                bundle.putString("FunctionEvent", "StockSpeedOrder");
                extra.putParcelable("marketType", SpeedOrderMarket.STOCK);
                create = true;
            } else if (tabName.equals("期權")) {
                if (hasMarket(SpeedOrderMarket.TW_FUTURES)) {
                    String title = accInfo.getMessageWithDefaultString("FUTURES_SPEEDORDER_TEXT", "期貨閃電下單");
                    Bundle bundleFirst = new Bundle();
                    bundleFirst.putString("FunctionType", "EventManager");
                    bundleFirst.putString("FunctionEvent", "FuturesSpeedOrder");
                    Bundle extraNow = new Bundle();

                    extraNow.putParcelable("marketType", SpeedOrderMarket.TW_FUTURES);
                    bundleFirst.putBundle("Config", extraNow);
                    initOrCreateOrderButton(tabName, viewHolder, allOrderButton, uiName, title, "W1011S", bundleFirst);
                }
                if (hasMarket(SpeedOrderMarket.TW_OPTIONS)) {
                    String title2 = accInfo.getMessageWithDefaultString("OPTIONS_SPEEDORDER_TEXT", "選擇權閃電下單");
                    Bundle bundleSecond = new Bundle();
                    bundleSecond.putString("FunctionType", "EventManager");
                    bundleSecond.putString("FunctionEvent", "OptionSpeedOrder");
                    Bundle extraSecond = new Bundle();
                    extraSecond.putParcelable("marketType", SpeedOrderMarket.TW_OPTIONS);
                    bundleSecond.putBundle("Config", extraSecond);
                    initOrCreateOrderButton(tabName, viewHolder, allOrderButton, uiName, title2, "optionSpeedOrder", bundleSecond);
                }
                return;
            } else if (tabName.equals(AccountHelper.TAB_OSTOCK) && hasMarket(SpeedOrderMarket.OSTOCK)) {
                parseFunctionId = "W1601S";
                oTitle = accInfo.getMessageWithDefaultString("OSTOCK_SPEEDORDER_TEXT", (tabName + "閃電下單"));
                bundle.putString("FunctionEvent", "SubBrokerageSpeedOrder");
                extra.putParcelable("marketType", SpeedOrderMarket.OSTOCK);
                create = true;
            } else if (tabName.equals(AccountHelper.TAB_OFUTURES) && hasMarket(SpeedOrderMarket.OVERSEAS_FUTURES)) {
                parseFunctionId = "W1701S";
                oTitle = accInfo.getMessageWithDefaultString("OVERSEAS_FUTURES_SPEEDORDER_TEXT", (tabName + "閃電下單"));
                bundle.putString("FunctionEvent", "OverSeasSpeedOrder");
                extra.putParcelable("marketType", SpeedOrderMarket.OVERSEAS_FUTURES);
                create = true;
            }

            if (!create) {
                return;
            }

            bundle.putBundle("Config", extra);
            if (!TextUtils.isEmpty(oTitle)) {
                initOrCreateOrderButton(tabName, viewHolder, allOrderButton, uiName, oTitle, parseFunctionId, bundle);
            }
        }
    }

    /**
     * Collection pass: a null holder and an empty uiName only gather names.
     */
    protected ArrayList<String> getTradeButtonNecessity(String tabName) {
        ArrayList<String> allOrderButton = new ArrayList<>();
        addTabOrderButtons(tabName, null, allOrderButton, "", -1);
        return allOrderButton;
    }

    /**
     * Bit test on the configured market mask. For example, mask 5 with a market value of 4 gives
     * 4, so true; a value of 2 gives 0, so false.
     */
    public static boolean hasMarket(SpeedOrderMarket market) {
        int oMarkets = Properties.getInstance().speedOrderMarket;
        return ((oMarkets & market.marketValue()) > 0);
    }

    /**
     * Sets the title only when the menu type has a function list, but always wires the click.
     */
    protected void createTitleView(AccountMenuHelper.MenuItem menuItem, int index, AccountsImageHelper.ViewHolder viewHolder) {

        if (accountsObject.getAccountsFuncList(menuItem.menuType) != null) {
            UICalculator.getAutoTextSize(viewHolder.title, menuItem.itemName,
                    (int) UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, 18));
        }

        viewHolder.frame.setOnClickListener(new OnExtendOrderButtonClickListener(menuItem, index));
    }

    /**
     * %-prefixed ids are forwarded through AccountDetailHelper. Other ids get a new TLIST-style
     * detailParameter, with the function list for the item's menu type, and are queried through
     * accountDialog.
     */
    private class OnExtendOrderButtonClickListener implements View.OnClickListener {


        AccountMenuHelper.MenuItem menuItem;
        int funcIndex;

        protected OnExtendOrderButtonClickListener(AccountMenuHelper.MenuItem menuItem, int funcIndex) {
            this.menuItem = menuItem;
            this.funcIndex = funcIndex;
        }


        @Override
        public void onClick(View v) {

            String telegramCommand = menuItem.itemCommand;
            String parseFunctionId = menuItem.itemCommandCode;

            if (parseFunctionId.startsWith("%")) {
                AccountDetailHelper.create((IFunction) activity)
                        .forward("AccountsV2", 100250,
                                parseFunctionId);
            } else {
                detailParameter = new AccountsDetail.Parameter(parseFunctionId + "=" + telegramCommand);
                detailParameter.isTlist = true;
                detailParameter.pageTitle = menuItem.itemName;
                detailParameter.funcSelectIndex = funcIndex;
                detailParameter.menuItem = menuItem;
                detailParameter.funcList = UserGroup.getInstance().getACO().getAccountsFuncList(menuItem.menuType);
                detailParameter.source = 1;
                accountDialog.executeQuery(parseFunctionId, telegramCommand, null, null);
            }
        }
    }

    /**
     * Function codes dropped from tab rows in multi-securities mode, matched against column 1 of
     * each row.
     */
    private static String[] oFilterList = {"@SKIS", "@MLSBB", "@FTSINC", "@HOSOPTDAA"};

    private String[][] getFilteredList(String[][] originList) {

        int newLength = originList.length;

        for (int i = 0; i < originList.length; i++) {

            for (int j = 0; j < oFilterList.length; j++) {

                if (originList[i][1].equals(oFilterList[j])) {
                    newLength -= 1;
                }
            }
        }

        if (newLength == originList.length) {
            return originList;
        } else {


            String[][] newFuncList = new String[newLength][];
            int count = 0;

            for (int i = 0; i < originList.length; i++) {
                String temp = originList[i][1];
                for (int j = 0; j < oFilterList.length; j++) {

                    if (originList[i][1].equals(oFilterList[j])) {
                        temp = "";
                        break;
                    }
                }

                if (!temp.equals("")) {
                    newFuncList[count] = originList[i];
                    count++;
                }
            }
            return newFuncList;
        }
    }


}
