/*
 * Builds a tabbed account-functions screen in which each tab is one ExpandableListView listing
 * rows from a per-tab function table (String[][] rows of title, function ID, telegram) kept in
 * funcListSet. onCreate gathers the shared singletons and an AccountDialog that reports back to
 * this fragment, and onCreateView builds the tabs, letting the TabHost create each list lazily
 * through createTabContent. Tapping a row runs doCommand, which either opens a sub-menu dialog or
 * starts a query through the AccountDialog. A command sent back through onSendCommand is posted to
 * handler and published, and the reply arrives in callback, which posts again to handler to open a
 * detail page, a web page or an alert. An optional order group above the account rows is filled by
 * createOrderButton, and the last chosen tab is saved in shared preferences under "thi".
 */
package com.drateto.trade.account;

import android.app.Activity;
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.phone.login.ITPLoginCallBack;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.trade.R;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.TabHost;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Fragment that acts as tab content factory, tab listener, AccountDialog listener and login
 * callback at once. setFuncID must be called before onCreateView, because createMultiAccountList
 * reads funcId to choose which tabs to build; the default 0 gives the general tab set.
 */
public class AccountsUsingOneListView extends BaseFragment implements ITPLoginCallBack, TabHost.OnTabChangeListener, TabHost.TabContentFactory, AccountDialog.AccountDialogListener, AccountDialog.OnCancelListener {

	private View mAccountsView;

	private AccountsObject accountsObject;

	private TPLibAdapter TPLib;

	private Activity activity;

	private UserGroup group;
	private ACCInfo accInfo;
	private boolean isQueryDialog;

	private Dialog mSubMenuDialog;

	private AccountDialog mAccountDialog;

	public AccountVariable accountVariable;

	private TPParameters TPP;

	AccountsDetail.Parameter currentParameter;

	private float normalSize;

	protected View actionBarView;

	/**
	 * Rows of the last sub-menu opened by doSubCommand, each read as [0] label, [1] function ID,
	 * [2] telegram.
	 */
	private String[][] subList;

	/**
	 * What-codes for handler; they only need to be distinct from one another.
	 */
	private final int GET_VIEW = 1;
	private final int GET_FIXEDVIEW = 2;
	private final int SHOW_MESSAGE = 3;
	private final int SHOW_URL = 4;
	private final int ALERT_DIALOG_MSG = 5;
	private final int GET_RE_DIALOG = 7;

	private final int TIMER = 16;
	private final int PUBLISHTP = 24;
	
	private AccountsImageHelper accountsImageHelper;

	private int funcId;

	/**
	 * Set from accInfo in onCreate; when true each tab gets an order group above its account rows.
	 */
	private boolean AddTradeMode = false;

	/**
	 * Maps a tab tag to its function table. It is filled only while tabs are built, and a row's
	 * index in the table equals its child position in the account group, which the adapter and
	 * doCommand both rely on.
	 */
	private Hashtable<String, String[][]> funcListSet = new Hashtable<String, String[][]>();
	public static int marketSelectedFromOrderPage = -1;
	/**
	 * Screen width, cached in onCreateView and used with normalSize to fit the account row titles.
	 */
	private int maxWidth = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		TPLib = TPLibAdapter.getInstance(activity);
		group = UserGroup.getInstance();
		accInfo = ACCInfo.getInstance();
		TPP = TPParameters.getInstance();
		accountsImageHelper = new AccountsImageHelper(activity);
		accountsObject = group.getACO();

		// Must run before createMultiAccountList, because the overseas-futures tab tag and every
		// later comparison with TAB_OFUTURES read this static value.
		AccountHelper.TAB_OFUTURES = ACCInfo.getInstance().getMessage("ACCOUNT_TAB_OSF_NAME");

		accountVariable = new AccountVariable();
		// This first AccountVariable is the one handed to the AccountDialog constructor below.
		accountVariable.sn = "G:" + ACCInfo.getInstance().getTPProdID() + CommonInfo.getSimpleSN();
		accountVariable.os = "G:" + CommonInfo.getUserAgent();
		accountVariable.imei = PhoneInfo.imei;
		accountVariable.margin = CommonInfo.margin;

		// The dialog is given TPLib's helper, the group's accounts object and the variable built
		// above.
		mAccountDialog = new AccountDialog(TPLib.TLHelper, accountsObject, accountVariable);

		// Registering this fragment lets the dialog report back through its listener methods such
		// as onSendCommand and onCancel.
		mAccountDialog.setAccountDialogListener(this);
		mAccountDialog.setOnCancelListener(this);

		// Replaces the field with a fuller instance; the dialog keeps the earlier object it was
		// given, while the GET_VIEW and GET_FIXEDVIEW handlers pass this one to the detail page.
		accountVariable = new AccountVariable(
				accInfo.getTPProdID(), 
				accInfo.getTPProdID(),
				CommonInfo.getSN(), 
				CommonInfo.margin, 
				PhoneInfo.imei, 
				"G:" + CommonInfo.getUserAgent(),
				accInfo.getTPUniqueID(),
				CommonInfo.productType == CommonInfo.VERSION_SECURITIES
		);

		// Read once here, so changing the menu setting takes effect only when the fragment is
		// created again.
		AddTradeMode = accInfo.isAccount_TradeMenu();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout's root layout parameters are not applied from
		// a container.
		mAccountsView = LayoutInflater.from(activity).inflate(R.layout.accounts_tab_list_v2, null);

		// Reset on each view creation; callbackFailHandle leaves the page only when this flag is
		// true and funcId is 100121.
		isQueryDialog = false;
		// Both sizes must be ready before createMultiAccountList, since the adapter's rows use
		// them to fit their titles.
		maxWidth =  (int) UICalculator.getWidth(activity);
		normalSize = UICalculator.getRatioWidth(activity, 18);

		createMultiAccountList();

		// Built after the tabs, so checkAccountManageButtonVisible, which reads actionBarView,
		// must not run while the tabs are being set up.
		actionBarView = createActionBarView(inflater, container, savedInstanceState);

		ShowBottomMenu(true);
		// Drops any TIMER message still queued from an earlier view of this fragment.
		if(handler.hasMessages(TIMER)) {
			handler.removeMessages(TIMER);
		}

		return mAccountsView;
	}

	/*
	 * 建立帳務功能分頁
	 */
	private void createMultiAccountList() {
		// TabHost.setup must be called before any addTab call.
		TabHost host = (TabHost)mAccountsView.findViewById(R.id.tabhost);
		host.setup();
		String preTab = getTabPreference();
		// funcId 100057 or 100058 restricts the screen to a single tab, taken from getFUND or
		// getHKSTK; any other value builds one tab for each non-null list in a fixed order.
		if (funcId == 100057 || funcId == 100058) {
			if (funcId == 100057) {
				funcListSet.put("基金", accountsObject.getFUND());
				host.addTab(host.newTabSpec("基金")
						.setIndicator(initTitleText("基金"))
						.setContent(this));
			}
			if (funcId == 100058) {
				funcListSet.put("港股", accountsObject.getHKSTK());
				host.addTab(host.newTabSpec("港股")
						.setIndicator(initTitleText("港股"))
						.setContent(this));
			}
		} else {
			// Each tab registers its table in funcListSet before addTab, so createTabContent can
			// find rows under the same tag.
			if (accountsObject.getLIST() != null) {
				funcListSet.put("證券", accountsObject.getLIST());
				host.addTab(host.newTabSpec("證券")
						.setIndicator(initTitleText("證券"))
						.setContent(this));
			}

			if (accountsObject.getFOLIST() != null) {
				funcListSet.put("期權", accountsObject.getFOLIST());
				host.addTab(host.newTabSpec("期權")
						.setIndicator(initTitleText("期權"))
						.setContent(this));
			}

			// Both overseas tabs are left out in multi-securities mode even when their lists
			// exist.
			if (accountsObject.getGLIST() != null && !accInfo.isMultiSecurities()) {
				funcListSet.put(AccountHelper.TAB_OSTOCK, accountsObject.getGLIST());
				host.addTab(host.newTabSpec(AccountHelper.TAB_OSTOCK)
						.setIndicator(initTitleText(AccountHelper.TAB_OSTOCK))
						.setContent(this));
			}

			if (accountsObject.getELIST() != null && !accInfo.isMultiSecurities()) {
				funcListSet.put(AccountHelper.TAB_OFUTURES, accountsObject.getELIST());
				host.addTab(host.newTabSpec(AccountHelper.TAB_OFUTURES)
						.setIndicator(initTitleText(AccountHelper.TAB_OFUTURES))
						.setContent(this));
			}

			// The "基金" tab prefers ILIST and falls back to TILIST when only that list exists.
			if (accountsObject.getILIST() != null || accountsObject.getTILIST() != null) {
				if (accountsObject.getILIST() != null) {
					funcListSet.put("基金", accountsObject.getILIST());
				} else {
					funcListSet.put("基金", accountsObject.getTILIST());
				}
				host.addTab(host.newTabSpec("基金")
						.setIndicator(initTitleText("基金"))
						.setContent(this));
			}
		}

		// The saved tab is restored only when it is one of the known tab tags; otherwise the
		// TabHost stays on its first tab.
		if (preTab.equals("證券") ||
				preTab.equals("期權") ||
				preTab.equals("港股") ||
				preTab.equals(AccountHelper.TAB_OSTOCK) ||
				preTab.equals(AccountHelper.TAB_OFUTURES) ||
				preTab.equals("基金") ||
				preTab.equals("基金") ||
				preTab.equals("基金")) {
			host.setCurrentTabByTag(preTab);
		}

		// Registered last, so restoring the saved tab above does not call onTabChanged before
		// actionBarView exists.
		host.setOnTabChangedListener(this);
	}

	@Override
	public void onTabChanged(String tabId) {
		checkAccountManageButtonVisible();
		setTabPreference(tabId);
	}

	@Override
	public View createTabContent(String tag) {
		// Called by the TabHost with the tag of each tab. Group clicks are consumed so groups
		// cannot be collapsed, and every group is expanded below.
		ExpandableListView listView = new ExpandableListView(activity);
		listView.setGroupIndicator(null);
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView arg0, View arg1, int arg2, long arg3) {
				return true;
			}
		});

		// Two groups appear in multi-securities or trade mode. In multi-securities mode without
		// trade mode the button list stays empty, so group 0 is the order group with zero children
		// and only its header shows.
		int groupCount = 1;
		if (accInfo.isMultiSecurities() || AddTradeMode) {
			groupCount = 2;
		}

		ArrayList<String> allTradeButton = new ArrayList<String>();

		if (AddTradeMode) {
			// Collect mode: only the names of the order buttons are gathered here, without binding
			// any view.
			allTradeButton = getTradeButtonNecessity(tag);
		}

		// The item count passed is the size of the same name list, so getChildrenCount and
		// getChildView agree on positions.
		ExpandableAdapter expandableAdp = new ExpandableAdapter(groupCount, allTradeButton.size(), tag, allTradeButton);
		listView.setAdapter(expandableAdp);

		for (int i = 0; i < groupCount; i++) {
			listView.expandGroup(i);
		}

		return listView;
	}

	/**
	 * Only ever hides the right bar button: when the main menu already holds the account manager
	 * entry, or when the CA key input mode is 4 outside the telecom product.
	 */
	private void checkAccountManageButtonVisible() {

		View thirBarButton = actionBarView.findViewWithTag("BtnRight");

		if(isMainMenuHasAccountManager()){
			thirBarButton.setVisibility(View.INVISIBLE);
			return;
		}

		if(4 == accInfo.getCA_GENKEY_INPUT_MODE() && CommonInfo.productType != CommonInfo.VERSION_TELECOM){
			thirBarButton.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Passing a null view holder puts createOrderButton in collect mode, so it returns every
	 * applicable button name in display order.
	 */
	private ArrayList<String> getTradeButtonNecessity(String tabName) {
		ArrayList<String> allTradeButton = new ArrayList<String>();

		createOrderButton(tabName, null, allTradeButton, "");

		return allTradeButton;
	}

	/**
	 * Works in two modes over one fixed sequence of buttons. With a null holder it appends each
	 * applicable name to allTradeButton; with a holder it walks the same sequence until a name
	 * equals item, binds that button and returns. The two walks must visit buttons in the same
	 * order, since a child position indexes the collected list. For example, on "期權" with FO_STOP
	 * true and FO_TOUCH false the list is the futures order name, "期權停損下單", "選擇權下單", then any menu
	 * items.
	 */
	private void createOrderButton(String tabName, AccountsImageHelper.ViewHolder mFormViewHolder, ArrayList<String> allTradeButton, String item) {
		// Default label is the tab name plus "下單", e.g. "證券下單"; the two branches below replace it
		// from message texts.
		String tabButtonName = tabName + "下單";

		if (tabName.equals("期權")) {
			tabButtonName = ACCInfo.getInstance().getMessageWithDefaultString("FUTURES_ORDER_NAME", "期貨下單");

			// A message property, when present, overrides the value just read through ACCInfo.
			if (CommonUtility.getMessageProperties(activity).containsKey("OPTION_ORDER_NAME")) {
				tabButtonName = CommonUtility.getMessageProperties(activity).getProperty("OPTION_ORDER_NAME");
			}
		} else if (tabName.equals(AccountHelper.TAB_OFUTURES)) {
			tabButtonName = ACCInfo.getInstance().getMessageWithDefaultString("OVERSEA_FUTURES_ORDER_NAME", "海外期貨下單");

			// With order screen v2 and an EO_ORDER_FUTURE message the label comes from ACCInfo;
			// otherwise an OVERSEA_OPTION_ORDER_NAME property may override it.
			if (CommonInfo.isUsingOrderScreenV2 && ACCInfo.getInstance().containMessageKey("EO_ORDER_FUTURE")) {
				tabButtonName = ACCInfo.getInstance().getMessage("EO_ORDER_FUTURE");
			} else if (CommonUtility.getMessageProperties(activity).containsKey("OVERSEA_OPTION_ORDER_NAME")) {
				tabButtonName = CommonUtility.getMessageProperties(activity).getProperty("OVERSEA_OPTION_ORDER_NAME");
			}
		}

		// Bind mode: only the button whose name equals item is bound; the early return stops the
		// walk.
		if (mFormViewHolder != null && item.equals(tabButtonName)) {
			createOrderItem(
					tabButtonName, 
					"W1001", 
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							//檢查群組是否有交易帳號
							if (!AccountHelper.hasAccount(tabName)) {
								handler.sendMessage(
										handler.obtainMessage(
												GET_RE_DIALOG, 
												accInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE")
										)
								);
								return;
							}
							// Every navigation request here uses the same bundle shape:
							// FunctionType "EventManager", a FunctionEvent name and a Config
							// bundle.
							Bundle config = new Bundle();
							config.putString("FunctionType", "EventManager");
							if (tabName.equals("證券")) {
								config.putString("FunctionEvent", "SO_Order");
							} else if (tabName.equals("期權")) {
								config.putString("FunctionEvent", "FO_Order_Future");
							} else if (tabName.equals(AccountHelper.TAB_OSTOCK)) {
								config.putString("FunctionEvent", "GO_Order");
							} else if (tabName.equals(AccountHelper.TAB_OFUTURES)) {
								if(CommonInfo.isUsingOrderScreenV2){
									config.putString("FunctionEvent", "EO_Order_Future");
								}else{
									config.putString("FunctionEvent", "EO_Order");
								}
							}
							config.putBundle("Config", new Bundle());
							function.doFunctionEvent(config);
						}
					}, 
					mFormViewHolder
			);
			return;
		}
		// Collect mode, or bind mode with no match yet: record the name and move on to the next
		// button.
		allTradeButton.add(tabButtonName);

		// The stop-order button exists only on the "期權" tab when FO_STOP is on.
		if (tabName.equals("期權") && accInfo.getFO_STOP()) {
			if (mFormViewHolder != null && item.equals("期權停損下單")) {
				createOrderItem(
						"期權停損下單", 
						"StopOrder",
						new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								//檢查群組是否有交易帳號
								if (!AccountHelper.hasAccount(tabName)) {
									handler.sendMessage(
											handler.obtainMessage(
													GET_RE_DIALOG, 
													accInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE")
											)
									);
									return;
								}

								// ShowTouchDialog returns true after showing the single account's
								// TOUCHSTR notice, and then the order page is not opened.
								if (!ShowTouchDialog()) {
									Bundle config = new Bundle();
									config.putString("FunctionType", "EventManager");
									config.putString("FunctionEvent", "FO_Order_Stop");
									config.putBundle("Config", new Bundle());
									function.doFunctionEvent(config);
								}
							}
						}, 
						mFormViewHolder
				);
				return;
			}
			allTradeButton.add("期權停損下單");
		}

		// The option-order button is always present on the "期權" tab.
		if (tabName.equals("期權")) {
			if (mFormViewHolder != null && item.equals("選擇權下單")) {
				createOrderItem(
						"選擇權下單", 
						"Option",
						new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								//檢查群組是否有交易帳號
								if (!AccountHelper.hasAccount(tabName)) {
									handler.sendMessage(
											handler.obtainMessage(
													GET_RE_DIALOG, 
													accInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE")
											)
									);
									return;
								}

								if (!ShowTouchDialog()) {
									Bundle config = new Bundle();
									config.putString("FunctionType", "EventManager");
									config.putString("FunctionEvent", "FO_Order_Option");
									config.putBundle("Config", new Bundle());
									function.doFunctionEvent(config);
								}
							}
						}, 
						mFormViewHolder
				);
				return;
			}
			allTradeButton.add("選擇權下單");
		}

		// The condition-order button needs the FO_TOUCH setting as well as the "期權" tab.
		if (tabName.equals("期權") && accInfo.isFO_TOUCH()) {
			if (mFormViewHolder != null && item.equals("期權條件下單")) {
				createOrderItem(
						"期權條件下單", 
						"ConditionOrder",
						new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								//檢查群組是否有交易帳號
								if (!AccountHelper.hasAccount(tabName)) {
									handler.sendMessage(
											handler.obtainMessage(
													GET_RE_DIALOG, 
													accInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE")
											)
									);
									return;
								}

								if (!ShowTouchDialog()) {
									Bundle config = new Bundle();
									config.putString("FunctionType", "EventManager");
									config.putString("FunctionEvent", "FO_Order_Touch");
									config.putBundle("Config", new Bundle());
									function.doFunctionEvent(config);
								}
							}
						}, 
						mFormViewHolder
				);
				return;
			}
			allTradeButton.add("期權條件下單");
		}

		// The overseas option button appears only when the configured MENU_Code text contains
		// "MENU_I204" as a substring.
		if (tabName.equals(AccountHelper.TAB_OFUTURES)
				&& CommonUtility.getConfigProperties(activity).getProperty("MENU_Code").contains("MENU_I204")) {
			if (mFormViewHolder != null && item.equals("海外選擇權下單")) {
				createOrderItem(
						"海外選擇權下單", 
						"Option",
						new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								//檢查群組是否有交易帳號
								if (!AccountHelper.hasAccount(tabName)) {
									handler.sendMessage(
											handler.obtainMessage(
													GET_RE_DIALOG, 
													accInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE")
											)
									);
									return;
								}

								if (!ShowTouchDialog()) {
									Bundle config = new Bundle();
									config.putString("FunctionType", "EventManager");
									Bundle configData = new Bundle();
									// Order screen v2 uses its own option event; the older screen
									// reuses EO_Order with an OverSeasOptionOrder flag in Config.
									if(CommonInfo.isUsingOrderScreenV2){
										config.putString("FunctionEvent", "EO_Order_Option");
									}else{
										config.putString("FunctionEvent", "EO_Order");
										configData.putBoolean("OverSeasOptionOrder", true);
									}
									config.putBundle("Config", configData);
									function.doFunctionEvent(config);
								}
							}
						}, 
						mFormViewHolder
				);
				return;
			}
			allTradeButton.add("海外選擇權下單");
		}

		// Further buttons come from the account menu helper for this tab's menu type, in list
		// order; their index i is passed on so the click and icon use the matching row.
		String groupType = AccountHelper.getTitleMenuType(tabName);
		if (groupType != null) {
			List<AccountMenuHelper.MenuItem> menuItems = accountsObject.getAccountMenuHelper().findMenuItems(groupType);
			if (menuItems != null && !menuItems.isEmpty()) {
				for (int i = 0; i < menuItems.size(); i++) {
					AccountMenuHelper.MenuItem menuItem = menuItems.get(i);
					String buttonName = menuItem.itemName;
					if (mFormViewHolder != null && item.equals(buttonName)) {
						createTitleView(menuItem, i, mFormViewHolder);
						return;
					}
					allTradeButton.add(buttonName);
				}
			}
		}
	}

	/**
	 * Loads the icon named by the tradeIconProperties entry for iconName, fits the label to screen
	 * width at the ratio size 18, and puts the click on the row frame.
	 */
	private void createOrderItem(String buttonName, String iconName, View.OnClickListener clickListener, AccountsImageHelper.ViewHolder mFormViewHolder) {

		accountsImageHelper.getBitmapFromFileWithGlide(tradeIconProperties.getProperty(iconName) + ".png", mFormViewHolder.icon);
		UICalculator.getAutoTextSize(
				mFormViewHolder.title, 
				buttonName, 
				(int)UICalculator.getWidth(activity), 
				UICalculator.getRatioWidth(activity, 18)
		);

		mFormViewHolder.frame.setOnClickListener(clickListener);
	}

	/**
	 * Chooses the table whose name equals menuItem.menuType and uses row i's function ID, with "@"
	 * removed, as the icon key. Index i counts both the menu items and that table's rows, so the
	 * two must line up.
	 */
	private void createTitleView(AccountMenuHelper.MenuItem menuItem, int i, AccountsImageHelper.ViewHolder mFormViewHolder) {
		String[][] menuHelper = null;

		if (menuItem.menuType.equals("TLIST")) {
			menuHelper = accountsObject.getTLIST();
		} else if (menuItem.menuType.equals("TILIST")) {
			menuHelper = accountsObject.getTILIST();
		} else if (menuItem.menuType.equals("TFOLIST")) {
			menuHelper = accountsObject.getTFOLIST();
		} else if (menuItem.menuType.equals("TGLIST")) {
			menuHelper = accountsObject.getTGLIST();
		} else if (menuItem.menuType.equals("TELIST")) {
			menuHelper = accountsObject.getTELIST();
		}
		// With no matching table neither icon nor label is set, but the click listener below is
		// still attached.
		if (menuHelper != null) {

			String iconName = tradeIconProperties.getProperty(menuHelper[i][1].replace("@", ""));
			accountsImageHelper.getBitmapFromFileWithGlide(iconName + ".png", mFormViewHolder.icon);
			UICalculator.getAutoTextSize(
					mFormViewHolder.title, 
					menuItem.itemName, 
					(int)UICalculator.getWidth(activity), 
					UICalculator.getRatioWidth(activity, 18)
			);
		}

		mFormViewHolder.frame.setOnClickListener(new OnExtendOrderButtonClickListener(menuItem, i));
	}

	/**
	 * Reads row funcSelectIndex of the tab's table as [0] title, [1] function ID, [2] telegram and
	 * keeps it in currentParameter, which later handlers read for page title and command. A
	 * function ID starting with "%" names a sub-menu rather than a query.
	 */
	private void doCommand(int funcSelectIndex, String tabName) {
		String telegram = funcListSet.get(tabName)[funcSelectIndex][2];
		String functionID = funcListSet.get(tabName)[funcSelectIndex][1];
		String title = funcListSet.get(tabName)[funcSelectIndex][0];

		currentParameter = new AccountsDetail.Parameter(functionID + "=" + telegram);
		currentParameter.funcSelectIndex = funcSelectIndex;
		currentParameter.funcList = funcListSet.get(tabName);
		currentParameter.pageTitle = title;

		if (functionID.startsWith("%")) {
			doSubCommand(functionID, title);
		} else {
			doQueryCommand(functionID, title, telegram);
		}
	}

	private void doQueryCommand(String functionID, String title, String telegram) {
		// Telegrams starting with "[" or "{" go to executeQueryWithKPPARAM; any other one is
		// expanded by processCommand with an empty parameter map and started through subStart.
		currentParameter.setPageSourceCommand(functionID + "=" + telegram);
		currentParameter.pageTitle = title;
		if (telegram.startsWith("[") || telegram.startsWith("{")) {
			mAccountDialog.executeQueryWithKPPARAM(functionID, telegram, null);
		} else {
			HashMap<String, String> tempParams = new HashMap<String, String>();
			currentParameter.telegramCmd = mAccountDialog.processCommand(telegram, tempParams);
			mAccountDialog.subStart(currentParameter.telegramCmd, true);
		}
	}

	/**
	 * Opens a dialog with one button per sub-menu row; if the accounts object has no sub-list for
	 * this ID, nothing is shown.
	 */
	private void doSubCommand(String functionID, String pageTitle) {
		subList = accountsObject.getSUBLIST(functionID);
		if (subList == null) {
			return;
		}
		LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView = li.inflate(R.layout.androidcht_ui_account_bottom_dialog, null);

		// The dialog is built here and shown at the end of this method.
		mSubMenuDialog = new Dialog(activity);
		mSubMenuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSubMenuDialog.setContentView(mView);
		mSubMenuDialog.setCancelable(true);

		TextView title = (TextView) mSubMenuDialog.findViewById(R.id.androidcht_ui_account_bottom_dialog_titleTextView);
		title.setText(pageTitle);

		LinearLayout buttonLayout = (LinearLayout) mSubMenuDialog.findViewById(R.id.androidcht_ui_account_bottom_dialog_button_view);

		// Each button keeps its whole row as its tag, so the shared click code below reads label,
		// function ID and telegram from the view.
		for (String subInfo[] : subList) {

			Button b = (Button) li.inflate(R.layout.androidcht_ui_account_button, null);
			b.setText(subInfo[0]);
			b.setTag(subInfo);
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String[] subInfo = (String[]) v.getTag();
					String t = subInfo[2];
					String f = subInfo[1];
					String title = subInfo[0];
					// Reuses the currentParameter made by doCommand for the parent row, updating
					// only its source command and title before querying; the dialog closes after
					// the query starts.
					doQueryCommand(f, title, t);
					mSubMenuDialog.dismiss();
				}
			});
			buttonLayout.addView(b);
		}

		mSubMenuDialog.findViewById(R.id.androidcht_ui_account_bottom_dialog_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mSubMenuDialog.dismiss();
			}
		});
		mSubMenuDialog.show();
	}

	/**
	 * Android recreates fragments through this public no-argument constructor.
	 */
	public AccountsUsingOneListView() {
	}

	/**
	 * Inflates the custom action bar and sets its title, back button and account-manager button;
	 * the view is returned so checkAccountManageButtonVisible can find "BtnRight" later.
	 */
	protected View createActionBarView(LayoutInflater inflater,
			android.view.ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.trade_actionbar_normal, container, false);

		getActionBarCompat().setDisplayShowCustomEnabled(true);
		getActionBarCompat().setDisplayShowHomeEnabled(false);
		getActionBarCompat().setBackgroundDrawable(null);
		getActionBarCompat().setCustomView(view);

		// In multi-securities mode the title is prefixed with the securities name; either title is
		// fitted to half the screen width.
		if(ACCInfo.getInstance().isMultiSecurities()){
			UICalculator.setAutoText((TextView)view.findViewWithTag("Text"), 
					ACCInfo.getInstance().getSecuritiesName() + messageProperties.getProperty("TRADE_TOP_NAME"), 
							(int)(UICalculator.getWidth(activity) / 2.0f), 
							(int)UICalculator.getRatioWidth(activity, 18), Color.WHITE);
		}else{
			UICalculator.setAutoText((TextView)view.findViewWithTag("Text"), 
					messageProperties.getProperty("TRADE_TOP_NAME"), 
							(int)(UICalculator.getWidth(activity) / 2.0f), 
							(int)UICalculator.getRatioWidth(activity, 18), Color.WHITE);
		}

		((Button)view.findViewWithTag("BtnLeft")).setText(messageProperties.getProperty("BACK", "返回"));

		if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION){
			view.findViewWithTag("BtnLeft").setBackgroundResource(R.drawable.phn_btn_selector_transparent);
		}
		// Back uses the activity's own back handling, the same path as onKeyDown.
		view.findViewWithTag("BtnLeft").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});

		((Button)view.findViewWithTag("BtnRight")).setText(
				messageProperties.getProperty("ACCOUNT_MANAGER", "帳戶管理")
				);

		if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION){
			view.findViewWithTag("BtnRight").setBackgroundResource(R.drawable.phn_btn_selector_transparent);
		}
		// The right button opens the personal info page, carrying the user map, when
		// isAccountsToPersonalInfo is set, and the account manager otherwise.
		view.findViewWithTag("BtnRight").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(accInfo.isAccountsToPersonalInfo){
					Bundle config = new Bundle();
					config.putString("FunctionType", "EventManager");
					config.putString("FunctionEvent", "PersonalInfo");
					Bundle configData = new Bundle();
					configData.putSerializable("user", UserGroup.getInstance().getMapUserInfo());
					config.putBundle("Config", configData);

					function.doFunctionEvent(config);
				}else{
					Bundle config = new Bundle();
					config.putString("FunctionType", "EventManager");
					config.putString("FunctionEvent", "AccountManager");
					config.putBundle("Config", new Bundle());

					function.doFunctionEvent(config);
				}
			}
		});

		// Same CA key rule as checkAccountManageButtonVisible, applied at creation before any tab
		// change happens.
		if(4 == accInfo.getCA_GENKEY_INPUT_MODE() && CommonInfo.productType != CommonInfo.VERSION_TELECOM){
			View rightBarButton = view.findViewWithTag("BtnRight");
			rightBarButton.setVisibility(View.INVISIBLE);
		}

		return view;
	}

	/**
	 * Tab indicator: a centered white label fitted to screen width over the tab background
	 * drawable.
	 */
	public View initTitleText(String title) {
		TextView textView = new TextView(activity);
		textView.setTextColor(Color.WHITE);
		UICalculator.getAutoTextSize(textView, title, (int)UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, 18));
		textView.setGravity(Gravity.CENTER);
		textView.setBackgroundResource(R.drawable.cht_tab_indicator_background);
		return textView;
	}

	@Override
	public void onCommandReplaced(String functionId, String command) {
	}

	/**
	 * Keeps the command in currentParameter so the detail page receives it, then publishes through
	 * the PUBLISHTP message instead of directly. A null currentParameter here would throw, so a
	 * query must have been set up first.
	 */
	@Override
	public void onSendCommand(String functionId, String command) {
		TPLib.TLHelper.showProgressDialog(ACCInfo.getMessage("A_PAGE_DATA_LOADING"));
		currentParameter.telegramCmd = command;

		handler.sendMessage(handler.obtainMessage(PUBLISHTP, command));
	}

	/**
	 * A failed publish closes the progress dialog and shows the no-network message.
	 */
	@Override
	public void onPublishCommandFail(String functionId,
			String telegramCmd, int errorCode, boolean useJSONArray) {
		TPLib.TLHelper.stopProgressDialog();
		showSimpleAlertDialog(ACCInfo.getMessage("ERROR_NO_AVAILABLE_NETWORK"));

	}

	/**
	 * Both peterCode and gatewayCode must be 0 for success; any other pair goes to
	 * callbackFailHandle with the reply's message. UI work is posted to handler or run through
	 * runOnUiThread.
	 */
	@Override
	public void callback(TPTelegramData arg0) {
		if (arg0.peterCode == 0 && arg0.gatewayCode == 0) {
			// 呼叫成功
			if(accInfo.getTPProdID().equals("CAP")&& arg0.funcID.equals("WJIP")){
				JSONCollection data = (JSONCollection)arg0.tp;
				if (data == null) {
					return;
				}
				this.handler.sendMessage(this.handler.obtainMessage(GET_FIXEDVIEW, data));

			}
			else{
				AccountsObject data = (AccountsObject)arg0.tp;
				if (data == null) {
					return;
				}
				// A message with no MSGACT, or one that does not start with "@", is shown as a plain
				// alert. For W8001 and WBNK replies, processing stops after the alert.
				if(!TextUtils.isEmpty(data.getMSG())){
					if(!(data.getMSGACT() != null && data.getMSGACT().startsWith("@"))){
						this.handler.sendMessage(this.handler.obtainMessage(SHOW_MESSAGE, data.getMSG()));
						function.dismissProgressDialog();
						if(arg0.parse_funcID.startsWith("W8001") || arg0.parse_funcID.startsWith("WBNK"))
							return;
	
					}
					else{
						// A MSGACT starting with "@" is looked up in the link functions; the
						// alert's OK then sends the linked command through onSendCommand.
						if(data.getMSGACT().startsWith("@")){
							String msgAct = data.getMSGACT();
							String msgFunc = data.getLink_Func().get(msgAct);
							AlertMsgObj alertMsgObj = new AlertMsgObj(data.getMSG(), msgFunc);
							this.handler.sendMessage(this.handler.obtainMessage(ALERT_DIALOG_MSG, alertMsgObj));
							function.dismissProgressDialog();
						}
					}
				}
	
				// A W3333 reply opens a web page and stops, even when it also carries HTML.
				if(arg0.parse_funcID.startsWith("W3333")){
					function.dismissProgressDialog();
					Message reMessage = new Message();
					reMessage.what = SHOW_URL;
					reMessage.obj = data;
					this.handler.sendMessage(reMessage);
					return;
				}
	
				// The detail page opens only for non-empty HTML, so a reply may show a message
				// alert and then the page as well.
				if (!TextUtils.isEmpty(data.getHTML())) {
					this.handler.sendMessage(this.handler.obtainMessage(GET_VIEW, data));
				}
			}
		} else {
			callbackFailHandle(arg0.message);
		}
	}

	@Override
	public void callbackTimeout(String functionId, String serverHandles) {
		// A timeout closes the progress dialog and shows the server-timeout message.
		TPLib.TLHelper.stopProgressDialog();
		showSimpleAlertDialog(ACCInfo.getMessage("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
	}

	/**
	 * Clears the group's query selection, closes progress and alerts. With funcId 100121 and
	 * isQueryDialog set, the page is also left through back.
	 */
	private void callbackFailHandle(final String msg) {
		group.getQuerySelectData().clear();
		TPLib.TLHelper.stopProgressDialog();
		showSimpleAlertDialog(msg);

		if (isQueryDialog && funcId == 100121) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AccountsUsingOneListView.this.activity.onBackPressed();
				}
			});
		}
	}

	/**
	 * Wraps the dialog in runOnUiThread so network callbacks can call it from any thread.
	 */
	private void showSimpleAlertDialog(final String msg) {
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				DialogUtility.showSimpleAlertDialog(activity, msg).show();		
			}
		});

	}

	/**
	 * Returns false after an alert when the tab's account list is empty; lists are read by index,
	 * 0 for "證券", 1 for "期權", 2 for "複委託", 3 for overseas futures and 6 for "基金". Any other tab
	 * passes.
	 */
	private boolean CheckAccState(String tabName) {
		if (tabName.equals("證券") && group.getTotalAccountList(0).size() == 0) {
			showSimpleAlertDialog(ACCInfo.getMessage("ERR_SULIST_NULL"));
		} else if (tabName.equals("期權") && group.getTotalAccountList(1).size() == 0) {
			showSimpleAlertDialog(ACCInfo.getMessage("ERR_FULIST_NULL"));
		} else if (tabName.equals("複委託") && group.getTotalAccountList(2).size() == 0) {
			showSimpleAlertDialog(ACCInfo.getMessage("ERR_GULIST_NULL"));
		} else if (tabName.equals(AccountHelper.TAB_OFUTURES) && group.getTotalAccountList(3).size() == 0) {
			showSimpleAlertDialog(ACCInfo.getMessage("ERR_EULIST_NULL"));
		} else if (tabName.equals("基金") && group.getTotalAccountList(6).size() == 0) {
			showSimpleAlertDialog(ACCInfo.getMessage("ERR_IULIST_NULL"));
		} else {
			return true;
		}

		return false;
	}

	/*
	 * Touch 提示彈窗
	 */
	private boolean ShowTouchDialog() {
		// Applies only when list 1 holds exactly one account: with two accounts this returns false
		// and the order page opens; with one account and a non-empty TOUCHSTR the notice shows
		// instead.
		UserGroup mUserGroup = UserGroup.getInstance();
		if(mUserGroup.getTotalAccountList(1).size()==1){//僅有1組帳號才可用
			String TOUCHSTR = mUserGroup.getTotalAccountList(1).get(0).getTOUCHSTR();
			if(!TOUCHSTR.equals("")){
				showSimpleAlertDialog(TOUCHSTR);
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs row num of TLIST directly, marking the parameter as a T-list request from source 1.
	 * Nothing is done when the accounts object or TLIST is null; num must be a valid row index.
	 */
	public void RunTlistFloatingFunc(int num) {
		if(accountsObject==null || accountsObject.getTLIST()==null)return;
		String[][] menuHelper = accountsObject.getTLIST();
		String telegram = menuHelper[num][2];
		String functionID = menuHelper[num][1];
		currentParameter = new AccountsDetail.Parameter(functionID + "="
				+ telegram);
		currentParameter.isTlist = true;
		currentParameter.pageTitle = menuHelper[num][0];
		currentParameter.funcSelectIndex = num;
		currentParameter.funcList = menuHelper;
		currentParameter.source = 1;
		mAccountDialog.executeQuery(functionID, telegram, null, null);
	}

	/**
	 * Same as RunTlistFloatingFunc for TILIST, except that isTlist is left unset.
	 */
	public void RunTIlistFloatingFunc(int num) {
		if(accountsObject==null || accountsObject.getTILIST()==null)return;
		String[][] menuHelper = accountsObject.getTILIST();
		String telegram = menuHelper[num][2];
		String functionID = menuHelper[num][1];
		currentParameter = new AccountsDetail.Parameter(functionID + "="
				+ telegram);
		currentParameter.pageTitle = menuHelper[num][0];
		currentParameter.funcSelectIndex = num;
		currentParameter.funcList = menuHelper;
		currentParameter.source = 1;
		mAccountDialog.executeQuery(functionID, telegram, null, null);
	}

	/**
	 * Adapter with one or two groups: group 0 holds order buttons when groupCount exceeds 1, and
	 * the last group holds the tab's account rows from funcListSet.
	 */
	private class ExpandableAdapter extends BaseExpandableListAdapter {

		private int groupCount;
		private String tabName;

		/**
		 * itemCounts is the size of allTradeButton, the child count of the order group.
		 */
		public ExpandableAdapter(int groupCount, int itemCounts, String tabName, ArrayList<String> allTradeButton) {
			super();
			this.groupCount = groupCount;
			this.tabName = tabName;
			this.tradeModeItemCount = itemCounts;
			this.allTradeButton = allTradeButton;
		}
		private int tradeModeItemCount = 0;
		private ArrayList<String> allTradeButton;

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			View view = null;
			AccountsImageHelper.ViewHolder mFormViewHolder = null;
			if(convertView == null) {
				mFormViewHolder = new AccountsImageHelper.ViewHolder();
				view = activity.getLayoutInflater().inflate(R.layout.account_list_item, parent, false);
				mFormViewHolder.frame = (LinearLayout)view.findViewById(R.id.frame);
				mFormViewHolder.icon = (ImageView)view.findViewById(R.id.imgView);
				mFormViewHolder.title = (TextView)view.findViewById(R.id.txtView);
				view.setTag(mFormViewHolder);
			} else {
				view = convertView;
				mFormViewHolder = (AccountsImageHelper.ViewHolder)convertView.getTag();
			}

			mFormViewHolder.position = childPosition;

			// Order rows are bound by name: the child position picks a name from allTradeButton,
			// and createOrderButton binds the matching button.
			if (groupCount > 1 && groupPosition == 0) {
				view.setVisibility(View.VISIBLE);
				String item = allTradeButton.get(childPosition);
				createOrderButton(tabName, mFormViewHolder, allTradeButton, item);

			} else {
				// In multi-securities mode the "@SKIS" and "@FTSINC" rows are hidden rather than
				// removed, so child positions still match funcListSet rows.
				if(accInfo.isMultiSecurities() && funcListSet.get(tabName)[childPosition][1].equals("@SKIS")){//多證商品不顯示此項
					view.setVisibility(View.GONE);
					return view;
				}
				if(accInfo.isMultiSecurities() && funcListSet.get(tabName)[childPosition][1].equals("@FTSINC")){//多證商品不顯示此項
					view.setVisibility(View.GONE);
					return view;
				}
				view.setVisibility(View.VISIBLE);
				// The icon key is the function ID with "@" removed, looked up in
				// tradeIconProperties.
				String iconName = tradeIconProperties.getProperty(funcListSet.get(tabName)[childPosition][1].replace("@", ""));
				accountsImageHelper.getBitmapFromFileWithGlide(iconName + ".png", mFormViewHolder, childPosition);

				UICalculator.getAutoTextSize(
						mFormViewHolder.title, 
						funcListSet.get(tabName)[childPosition][0].trim(), 
						maxWidth, 
						normalSize
				);


				// A tap first needs a network, then an account for this tab through CheckAccState,
				// before doCommand runs the row at this child position.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (!TPUtil.isNetworkAvailable(activity)) {
							Toast.makeText(
									activity, 
									"無可用網路或交易主機連線異常，暫時無法使用帳務功能。", 
									Toast.LENGTH_LONG
							).show();
							return;
						}

						if(getOuter().CheckAccState(tabName)) {
							getOuter().doCommand(childPosition, tabName);
						}
					}
				});
			}

			return view;
		}
		/**
		 * Gives the click listener a named way to reach the enclosing fragment.
		 */
		private AccountsUsingOneListView getOuter() {
			return AccountsUsingOneListView.this;
		}

		/**
		 * Order group count comes from the constructor; the account group count is the table
		 * length, or 0 when the tab has no table.
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			if (groupCount > 1 && groupPosition == 0) {
				return tradeModeItemCount;
			} else {
				if (funcListSet.get(tabName) != null) {
					return funcListSet.get(tabName).length;
				} else {
					return 0;
				}
			}
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {
			return groupCount;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// Group headers are built fresh on each call, labelled "下單" for the order group and
			// "帳務" for the account group.
			TextView textView = new TextView(activity);
			if (groupCount > 1 && groupPosition == 0) {
				UICalculator.getAutoTextSize(
						textView, 
						"下單", 
						(int)UICalculator.getWidth(activity), 
						UICalculator.getRatioWidth(activity, 18)
				);
			} else {
				UICalculator.getAutoTextSize(
						textView, 
						"帳務", 
						(int)UICalculator.getWidth(activity), 
						UICalculator.getRatioWidth(activity, 18)
				);
			}
			return textView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		/**
		 * Rows are not selectable; each row handles its own clicks through the listeners set in
		 * getChildView.
		 */
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

	}

	@Override
	public void onCancel(DialogInterface dialog, boolean retry) {

	}

	/**
	 * Back is consumed and passed to the activity; other keys go to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			activity.onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Splits the configured MENU_Code on commas and looks for an exact "MENU_I26";
	 * "MENU_I204,MENU_I26" gives true, "MENU_I260" alone gives false.
	 */
	private boolean isMainMenuHasAccountManager() {
		String[] configMenuCodes = configProperties.getProperty("MENU_Code").split(",");

		if (configMenuCodes == null || configMenuCodes.length == 0) {
			return false;
		}

		for (String configMenuCode : configMenuCodes) {
			if (configMenuCode.equals("MENU_I26")) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Default tab: "證券" when LIST exists, else the first present of FOLIST, GLIST and ELIST, else
	 * "基金". A tab saved under "thi" takes precedence over this default.
	 */
	public String getTabPreference() {
		String preTab = "基金";
		if (accountsObject.getLIST() == null) {
			if (accountsObject.getFOLIST() != null) {
				preTab = "期權";
			} else if (accountsObject.getGLIST() != null) {
				preTab = AccountHelper.TAB_OSTOCK;
			} else if (accountsObject.getELIST() != null) {
				preTab = AccountHelper.TAB_OFUTURES;
			} else {
				accountsObject.getFUND();
			}
		} else {
			preTab = "證券";
		}

		SharePreferenceManager mSharePreferenceManager = new SharePreferenceManager(activity);
		mSharePreferenceManager.loadPreference("thi", 0);

		return mSharePreferenceManager.getString("thi", preTab);
	}

	/**
	 * Stores the tab tag under "thi" so the next view creation reopens it.
	 */
	public void setTabPreference(String tabId) {
		SharePreferenceManager mSharePreferenceManager = new SharePreferenceManager(activity);
		mSharePreferenceManager.loadPreference("thi", 0);
		mSharePreferenceManager.putString("thi", tabId);
	}

	/**
	 * Static so callers without this fragment can reset the saved tab; clears the whole "thi"
	 * store.
	 */
	public static void clearTabPreference(Context context) {
		SharePreferenceManager mSharePreferenceManager = new SharePreferenceManager(context);
		mSharePreferenceManager.loadPreference("thi", 0);
		mSharePreferenceManager.clear();
	}

	/**
	 * Must be called before onCreateView, which reads funcId to choose the tabs.
	 */
	public void setFuncID(int funcId) {
		this.funcId = funcId;
	}

	/**
	 * Click handler for menu-helper order buttons, keeping the menu item and its index for the
	 * query it starts.
	 */
	private class OnExtendOrderButtonClickListener implements View.OnClickListener {
		AccountMenuHelper.MenuItem menuItem;
		int i;

		private OnExtendOrderButtonClickListener(AccountMenuHelper.MenuItem menuItem, int i) {
			this.menuItem = menuItem;
			this.i = i;
		}

		@Override
		public void onClick(View v) {
			String telegram = menuItem.itemCommand;
			String functionID = menuItem.itemCommandCode;
			currentParameter = new AccountsDetail.Parameter(functionID + "=" + telegram);
			currentParameter.isTlist = true;
			currentParameter.pageTitle = menuItem.itemName;
			currentParameter.funcSelectIndex = i;
			currentParameter.menuItem = menuItem;
			// The function list comes from the group's current accounts object by the item's menu
			// type, not from funcListSet.
			currentParameter.funcList = UserGroup.getInstance().getACO().getAccountsFuncList(menuItem.menuType);
			currentParameter.source = 1;
			mAccountDialog.executeQuery(functionID, telegram, null, null);
		}
	}
	
	@Override
	public void onError(String errMsg) {
		showSimpleAlertDialog(errMsg);
	}
	
	/**
	 * Created in a field initializer, so it handles messages on the looper of the thread that
	 * constructs the fragment.
	 */
	private Handler handler = new Handler() {
		@Override 
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			// Closes progress and opens the detail page with the reply, the account variable and
			// the current parameter packed into "args".
			case GET_VIEW:
				TPLib.TLHelper.stopProgressDialog();
				AccountsObject data = (AccountsObject)msg.obj;
				PassArguments passArguments = new PassArguments(data, accountVariable, currentParameter);
				Bundle config = new Bundle();
				config.putString("FunctionType", "EventManager");
				config.putString("FunctionEvent", "AccountsDetail");
				Bundle configData = new Bundle();
				configData.putBundle("args", passArguments.createBundle());
				config.putBundle("Config", configData);

				function.doFunctionEvent(config);
				break;
				
			// Publishes the command with this fragment as callback, so the reply returns through
			// callback or callbackTimeout.
			case PUBLISHTP:
				TPLib.TLHelper.publishTPCommand(AccountsUsingOneListView.this, (String)msg.obj);
				break;

			// Notice dialog whose OK and cancel both simply dismiss it.
			case GET_RE_DIALOG:
				new AlertDialog.Builder(activity)
				.setTitle(accInfo.getMessage("MSG_NOTIFICATION"))
				.setMessage((String)msg.obj)
				.setPositiveButton(
						accInfo.getMessage("OK"), 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}
				)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						arg0.dismiss();
					}
				})
				.show();
				break;
				
			// Same path as GET_VIEW, but the detail page receives a JSONCollection instead of an
			// AccountsObject.
			case GET_FIXEDVIEW:
				TPLib.TLHelper.stopProgressDialog();
				JSONCollection fixedData = (JSONCollection)msg.obj;
				PassArguments passArguments2 = new PassArguments(fixedData, accountVariable, currentParameter);
				Bundle config2 = new Bundle();
				config2.putString("FunctionType", "EventManager");
				config2.putString("FunctionEvent", "AccountsDetail");
				Bundle configData2 = new Bundle();
				configData2.putBundle("args", passArguments2.createBundle());
				config2.putBundle("Config", configData2);

				function.doFunctionEvent(config2);
				break;
				
			case SHOW_MESSAGE:
				showSimpleAlertDialog((String)msg.obj);
				break;

			case SHOW_URL:
				// The W3333 reply's URL opens in the trade web page, titled as the request.
				Bundle urlConfig = new Bundle();
				urlConfig.putString("FunctionType", "EventManager");
				urlConfig.putString("FunctionEvent", "ShowTradeWebUrl");
				Bundle urlData = new Bundle();
				urlData.putString("webviewtitle", currentParameter.pageTitle);
				urlData.putString("webviewrul", ((AccountsObject)msg.obj).getURL());
				urlConfig.putBundle("Config", urlData);
				function.doFunctionEvent(urlConfig);
				break;
			    
			case ALERT_DIALOG_MSG:
				// A null payload is ignored rather than showing an empty dialog.
				AlertMsgObj alertMsgObj = (AlertMsgObj)msg.obj;
				if(alertMsgObj!=null) {
					AlertDialog(alertMsgObj.msg, alertMsgObj.command);
				}
				break;
			}
		}
	};
	
	/**
	 * Shows the message as HTML; OK sends the linked command through onSendCommand with a null
	 * function ID, which reuses currentParameter and publishes again.
	 */
	private void AlertDialog(String msg, final String command) {
		new AlertDialog.Builder(activity)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(ACCInfo.getMessage("MSG_NOTIFICATION"))
		.setMessage(Html.fromHtml(msg))
		.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onSendCommand(null, command);
			}
		})
		.show();
	}
}
