/*
 * Builds the trading accounts screen as a fragment: a tab host gets one tab for each account
 * category whose function table in the shared AccountsObject is non-null. Each tab shows a list of
 * query functions, plus order buttons and floating menu items for the selected tab. Tapping a
 * function turns its table row into an AccountsDetail.Parameter kept in currentParameter and sends
 * a query through AccountDialog. Replies reach callback, which posts Message codes to the handler
 * made in onCreate, so dialogs and navigation run on the thread that created the fragment.
 * Navigation always goes through function.doFunctionEvent with a "FunctionEvent" name and a nested
 * "Config" bundle, and the selected tab tag is stored in the "thi" preference and read back by
 * getTabPreference.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.phone.login.ITPLoginCallBack;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.trade.R;
import com.drateto.trade.classic.DialogHelper;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.TabHost;
import com.drateto.widget.utility.DialogUtility;

import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own reply callback for published telegrams, its own tab-change listener and
 * tab-content factory, and the listener for AccountDialog results and cancels.
 */
public class Accounts extends BaseFragment implements ITPLoginCallBack, TabHost.OnTabChangeListener, TabHost.TabContentFactory, AccountDialog.AccountDialogListener, AccountDialog.OnCancelListener{

	public static int marketSelectedFromOrderPage = -1;
	/**
	 * Message.what codes understood by the handler built in onCreate; only their distinctness
	 * within that handler matters.
	 */
	private final int GET_VIEW = 1, GET_FIXEDVIEW = 2, SHOW_MESSAGE = 3,
					SHOW_URL = 4, ALERT_DIALOG_MSG = 5, GET_RE_DIALOG = 7, TIMER = 16, PUBLISHTP = 24;
	private TPLibAdapter TPLib;
	private AccountsObject ACO;
	ListView contentListView;
	private TPParameters TPP;
	private UserGroup group;
	private Activity activity;
	private Handler handler;
	private int maxWidth = 0;
	private float normalSize;
	private View mAccountsView;
	private AccountsImageHelper accountsImageHelper;
	private Dialog mSubMenuDialog;
	private int funcId;
	/**
	 * Rows of a function table: index 0 is the page title, index 1 the command and index 2 the
	 * command parameter. funcList holds the table for the current tab and subList the rows of the
	 * last sub-menu.
	 */
	private String[][] funcList, subList;
	/**
	 * Shared singleton; its product ID decides several branches (tab order, POST handling of URLs,
	 * fixed-view replies).
	 */
	private ACCInfo accInfo;
	/**
	 * Read from isAccount_TradeMenu in onCreate; together with isMultiSecurities it decides
	 * whether createOrderButton builds any order buttons.
	 */
	private boolean AddTradeMode = false;
	private boolean isQueryDialog;
	private AccountDialog mAccountDialog;
	public AccountVariable accountVariable;

	/**
	 * The query in flight. doCommand and the floating-menu runners create it, doQueryCommand and
	 * onSendCommand write into it, and the handler reads it for the detail page and web page
	 * title, so it must exist before any reply or onSendCommand arrives.
	 */
	AccountsDetail.Parameter currentParameter;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		activity = getActivity();
		TPLib = TPLibAdapter.getInstance(activity);
		group = UserGroup.getInstance();
		accInfo = ACCInfo.getInstance();
		TPP = TPParameters.getInstance();
		accountsImageHelper = new AccountsImageHelper(activity);

		// Created with no Looper argument, so it is bound to the thread running onCreate. callback
		// and the click listeners post here instead of touching the UI directly.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);

				// Both codes open the AccountsDetail event. They differ only in the payload type:
				// an AccountsObject for GET_VIEW, a JSONCollection for GET_FIXEDVIEW.
				if (msg.what == GET_VIEW || msg.what == GET_FIXEDVIEW) {

					TPLib.TLHelper.stopProgressDialog();

					PassArguments passArguments;

					if (msg.what == GET_VIEW) {
						passArguments = new PassArguments((AccountsObject) msg.obj, accountVariable, currentParameter);
					}
					else {
						passArguments = new PassArguments((JSONCollection) msg.obj, accountVariable, currentParameter);
					}

					Bundle Functionbundle = new Bundle();
					Functionbundle.putString("FunctionType", "EventManager");
					Functionbundle.putString("FunctionEvent", "AccountsDetail");

					Bundle Configbundle = new Bundle();
					// The arguments travel as a bundle nested under "args" inside "Config", which
					// is the shape doFunctionEvent receives here.
					Configbundle.putBundle("args", passArguments.createBundle());

					Functionbundle.putBundle("Config", Configbundle);
					function.doFunctionEvent(Functionbundle);
				}
				else if (msg.what == SHOW_MESSAGE) {
					showSimpleAlertDialog((String)msg.obj);
				}
				else if (msg.what == SHOW_URL) {

					Bundle Functionbundle = new Bundle();
					Functionbundle.putString("FunctionType", "EventManager");
					Functionbundle.putString("FunctionEvent", "ShowHtmlPage");

					Bundle Configbundle = new Bundle();

					// For product ID "SKIS" the URL is split into a base and a POST body. Example:
					// "page?a=1&b=2" gives webviewrul "page" and postData "@POSTDATA@a=1&b=2".
					if ("SKIS".equals(ACCInfo.getInstance().getTPProdID())) {

						AccountsObject obj = (AccountsObject) msg.obj;

						String url = obj.getURL();
						String baseURL = "";
						// With no "?" baseURL stays empty and the whole URL goes out as postData;
						// a null URL yields null postData.
						if (url != null && url.indexOf("?") != -1) {
							baseURL = url.substring(0, url.indexOf("?"));
							url = "@POSTDATA@" + url.substring(url.indexOf("?") + 1);
						}

						Configbundle.putString("webviewtitle", currentParameter.pageTitle);
						Configbundle.putString("webviewrul", baseURL);
						Configbundle.putBoolean("UsePostMethod", true);
						Configbundle.putString("postData", url);

					}
					else {
						Configbundle.putString("webviewtitle", currentParameter.pageTitle);
						Configbundle.putString("webviewrul", ((AccountsObject) msg.obj).getURL());
					}

					Functionbundle.putBundle("Config", Configbundle);
					function.doFunctionEvent(Functionbundle);

				} else if (msg.what == ALERT_DIALOG_MSG) {
					// A null payload shows nothing; otherwise the message is rendered with its
					// follow-up command bound to OK.
					final AlertMsgObj MsgObj = (AlertMsgObj) msg.obj;
					if (MsgObj != null) {
						AlertDialog(MsgObj.msg, MsgObj.command);
					}
				} else if (msg.what == GET_RE_DIALOG) {
					// A plain notice, used when an order button finds no account for its tab. OK
					// and cancel both just dismiss it.
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle(ACCInfo.getMessage("MSG_NOTIFICATION"))
						   .setMessage((String) msg.obj)
						   .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
						}})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
							}})
						.show();
				} else if(msg.what == PUBLISHTP) {
					// Publishing with this fragment as the callback makes the reply arrive in
					// callback below.
					TPLib.TLHelper.publishTPCommand(Accounts.this, (String) msg.obj);
				}
			}
		};

		// Taken once at creation; every tab, table and sub-menu in this screen reads from this
		// object.
		ACO = group.getACO();

		ACCInfo.getInstance();
		// Must run before createMultiAccountList, which uses TAB_OFUTURES as a tab tag and label.
		AccountHelper.TAB_OFUTURES = ACCInfo.getMessage("ACCOUNT_TAB_OSF_NAME");

		accountVariable = new AccountVariable();
		accountVariable.sn = "G:" + accInfo.getTPProdID() + CommonInfo.getSimpleSN();
		accountVariable.os = "G:" + CommonInfo.getUserAgent();
		accountVariable.imei = PhoneInfo.imei;
		accountVariable.margin = CommonInfo.margin;
		// The dialog receives the AccountVariable built just above. The field is then reassigned
		// to a second instance, so PassArguments in the handler carries that second one while
		// mAccountDialog keeps the first.
		mAccountDialog = new AccountDialog(TPLib.TLHelper, ACO, accountVariable);
		mAccountDialog.setAccountDialogListener(this);
		mAccountDialog.setOnCancelListener(this);
		accountVariable = new AccountVariable(
				accInfo.getTPProdID(),
				accInfo.getTPProdID(),
				CommonInfo.getSN(),
				CommonInfo.margin,
				PhoneInfo.imei,
				"G:" + CommonInfo.getUserAgent(),
				accInfo.getTPUniqueID(),
				CommonInfo.productType == CommonInfo.VERSION_SECURITIES);

		AddTradeMode = accInfo.isAccount_TradeMenu();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The view tree is rebuilt on every call, so the only tab state kept across recreations is
		// the stored preference.
		isQueryDialog = false;
		// Screen width and a width-scaled text size, later used by CustomAdapter to size each row
		// title.
		maxWidth = (int)UICalculator.getWidth(activity);
		normalSize = UICalculator.getRatioWidth(activity, 18);
		createMultiAccountList();

		View actionBar = inflater.inflate(R.layout.trade_actionbar_normal, container, false);
		getActionBarCompat().setDisplayShowCustomEnabled(true);
		getActionBarCompat().setDisplayShowHomeEnabled(false);
		getActionBarCompat().setBackgroundDrawable(null);
		getActionBarCompat().setCustomView(actionBar);

		// The title depends on multi-securities mode first, then on funcId 100057; otherwise the
		// plain "TRADE_TOP_NAME" text is used.
		if (ACCInfo.getInstance().isMultiSecurities()) {
			UICalculator.setAutoText((TextView)actionBar.findViewWithTag("Text"), ACCInfo.getInstance().getSecuritiesName() + messageProperties.getProperty("TRADE_TOP_NAME"), (int)(UICalculator.getWidth(activity) / 2.0F), (int)UICalculator.getRatioWidth(activity, 18), Color.WHITE);
		} else if (funcId == 100057) {
			UICalculator.setAutoText((TextView)actionBar.findViewWithTag("Text"), "基金報價", (int)(UICalculator.getWidth(activity) / 2.0F), (int)UICalculator.getRatioWidth(activity, 18), Color.WHITE);
		}else {
			UICalculator.setAutoText((TextView) actionBar.findViewWithTag("Text"), messageProperties.getProperty("TRADE_TOP_NAME"), (int) (UICalculator.getWidth(activity) / 2.0F), (int) UICalculator.getRatioWidth(activity, 18), Color.WHITE);
		}

		((Button) actionBar.findViewWithTag("BtnLeft")).setText(messageProperties.getProperty("BACK", "返回"));
		if(CommonInfo.showMode==CommonInfo.SHOW_MODE_OLD_VERSION)
			((Button) actionBar.findViewWithTag("BtnLeft")).setBackgroundResource(R.drawable.phn_btn_selector_transparent);


		actionBar.findViewWithTag("BtnLeft").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});

		((Button) actionBar.findViewWithTag("BtnRight")).setText(messageProperties.getProperty("ACCOUNT_MANAGER", "帳戶管理"));
		if(CommonInfo.showMode==CommonInfo.SHOW_MODE_OLD_VERSION)
			((Button) actionBar.findViewWithTag("BtnRight")).setBackgroundResource(R.drawable.phn_btn_selector_transparent);
		actionBar.findViewWithTag("BtnRight").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The right button opens personal info with the user map when
				// isAccountsToPersonalInfo is set, otherwise the account manager with an empty
				// config.
				if (accInfo.isAccountsToPersonalInfo) {
		    	    Bundle FunctionBundle = new Bundle();
		    	    FunctionBundle.putString("FunctionType", "EventManager");
		    	    FunctionBundle.putString("FunctionEvent", "PersonalInfo");

		    	    Bundle ConfigBundle = new Bundle();
		    	    ConfigBundle.putSerializable("user", UserGroup.getInstance().getMapUserInfo());

		    	    FunctionBundle.putBundle("Config", ConfigBundle);
		    	    function.doFunctionEvent(FunctionBundle);
				} else {
					Bundle FunctionBundle = new Bundle();
					FunctionBundle.putString("FunctionType", "EventManager");
					FunctionBundle.putString("FunctionEvent", "AccountManager");
					FunctionBundle.putBundle("Config", new Bundle());
					function.doFunctionEvent(FunctionBundle);
				}
			}
		});

		// The right button is hidden when CA key input mode is 4 outside the telecom product type,
		// or when funcId is 100057.
		if( ( 4 == accInfo.getCA_GENKEY_INPUT_MODE() && CommonInfo.productType != CommonInfo.VERSION_TELECOM ) || funcId == 100057) {
			 ((Button) actionBar.findViewWithTag("BtnRight")).setVisibility(View.INVISIBLE);
		}

		ShowBottomMenu(true);

		// Clears any pending TIMER message so a delayed message queued before this view existed
		// does not fire against it.
		if (handler.hasMessages(TIMER)) {
			handler.removeMessages(TIMER);
		}

		return mAccountsView;
	}


   //for create accountsView UI
	private void createMultiAccountList(){

		// Inflated without a parent; onCreateView returns this view as the fragment's content.
		mAccountsView = LayoutInflater.from(activity).inflate(R.layout.accounts_tab_list, null);

		UICalculator.getAutoTextSize((TextView)mAccountsView.findViewById(R.id.tabaccount), ((TextView)mAccountsView.findViewById(R.id.tabaccount)).getText().toString(), (int)UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, 18));

		TabHost accountsTabHost  = (TabHost) mAccountsView.findViewById(R.id.tabhost);
		accountsTabHost.setup();

		// funcId 100057 and 100058 each give a single fixed tab. Any other value, including the
		// default 0 when setFuncID was never called, builds one tab per non-null table.
		if (!(funcId == 100057 || funcId == 100058)) {
			if((ACO.getLIST() != null)){
				accountsTabHost.addTab(accountsTabHost.newTabSpec("證券").setIndicator(initTitleText("證券")).setContent(this));
			}
			if((ACO.getFOLIST() != null)){
				accountsTabHost.addTab(accountsTabHost.newTabSpec("期權").setIndicator(initTitleText("期權")).setContent(this));
			}

			// For product IDs "MLS" and "HNS" the overseas-futures tab comes before
			// overseas-stock, no fund tab is added, and createOrderButton is not called from here.
			if (accInfo.getTPProdID().equals("MLS") || accInfo.getTPProdID().equals("HNS")) {
				if ((ACO.getELIST() != null) && (!accInfo.isMultiSecurities())) {
					accountsTabHost.addTab(accountsTabHost.newTabSpec(AccountHelper.TAB_OFUTURES).setIndicator(initTitleText(AccountHelper.TAB_OFUTURES)).setContent(this));
				}
				if ((ACO.getGLIST() != null) && (!accInfo.isMultiSecurities())) {
					accountsTabHost.addTab(accountsTabHost.newTabSpec(AccountHelper.TAB_OSTOCK).setIndicator(initTitleText(AccountHelper.TAB_OSTOCK)).setContent(this));
				}
			} else {
				if ( (ACO.getGLIST() != null) && !accInfo.isMultiSecurities() ){
					accountsTabHost.addTab(accountsTabHost.newTabSpec(AccountHelper.TAB_OSTOCK).setIndicator(initTitleText(AccountHelper.TAB_OSTOCK)).setContent(this));
				}

				if ((ACO.getELIST() != null) && (!accInfo.isMultiSecurities())) {
					accountsTabHost.addTab(accountsTabHost.newTabSpec(AccountHelper.TAB_OFUTURES).setIndicator(initTitleText(AccountHelper.TAB_OFUTURES)).setContent(this));
				}

				// The fund tab appears when either ILIST or TILIST exists, but createTabContent
				// fills it from ILIST (or FUND for "SNP").
				if (((ACO.getILIST() != null) || (ACO.getTILIST() != null)) && !accInfo.isMultiSecurities() ){
					accountsTabHost.addTab(accountsTabHost.newTabSpec("基金").setIndicator(initTitleText("基金")).setContent(this));
				}

				// Order buttons are built for the stored tab here; the tab host is switched to
				// that same tag a few lines below.
				createOrderButton(getTabPreference());
			}

			String tabPreference = getTabPreference();
			// Only a stored tag from this set is applied; any other value leaves the tab host on
			// its first tab.
			if(	tabPreference.equals("證券") 	||
					tabPreference.equals("期權") 	||
					tabPreference.equals("港股") 	||
					tabPreference.equals(AccountHelper.TAB_OSTOCK) 		||
					tabPreference.equals(AccountHelper.TAB_OFUTURES) 	||
					tabPreference.equals("基金") 	||
					tabPreference.equals("基金") ||
					tabPreference.equals("基金")){
				accountsTabHost.setCurrentTabByTag(tabPreference);
			}
			accountsTabHost.setOnTabChangedListener(this);

		} else {
			 if ( funcId == 100057) {
				 accountsTabHost.addTab(accountsTabHost.newTabSpec("基金").setIndicator(initTitleText("基金")).setContent(this));
			}
			 if ( funcId == 100058 ) {
				 accountsTabHost.addTab(accountsTabHost.newTabSpec("港股").setIndicator(initTitleText("港股")).setContent(this));
			}


		}

	}
	/**
	 * Computes a default tag from which tables exist, then lets a stored "thi" value override it.
	 * Example: LIST null and FOLIST present gives "期權" unless a tag was saved. With every checked
	 * table null, the default stays "基金".
	 */
	public String getTabPreference(){
		String Index = "基金";

		if(ACO.getLIST() == null){

			if(ACO.getFOLIST() != null){
				Index = "期權";
			}
			else if(ACO.getGLIST() != null){
				Index = AccountHelper.TAB_OSTOCK;
			}
			else if(ACO.getELIST() != null){
				Index = AccountHelper.TAB_OFUTURES;
			}
			else {
				ACO.getFUND();
			}
		} else {
			Index = "證券";
		}
		SharePreferenceManager spManager = new SharePreferenceManager(activity);
		spManager.loadPreference("thi", Context.MODE_PRIVATE);
		Index = spManager.getString("thi", Index);
		return Index;
	}
	/**
	 * Stores the tag under key "thi" in the "thi" preference file; getTabPreference reads the same
	 * key.
	 */
	public void setTabPreference(String TabTag){
        SharePreferenceManager spManager = new SharePreferenceManager(activity);
        spManager.loadPreference("thi", Context.MODE_PRIVATE);
        spManager.putString("thi", TabTag);
	}
	/**
	 * Static so it can be called without an instance; clears the whole "thi" preference file,
	 * after which getTabPreference falls back to its computed default.
	 */
	public static void clearTabPreference(Context context) {
        SharePreferenceManager spManager = new SharePreferenceManager(context);
        spManager.loadPreference("thi", Context.MODE_PRIVATE);
        spManager.clear();
	}

	/**
	 * Builds a tab indicator: white centered text sized to fit the screen width at the scaled 18
	 * size, over the tab indicator background.
	 */
	public View initTitleText(String titleText){
		TextView textView = new TextView(activity);
		textView.setTextColor(Color.WHITE);
		UICalculator.getAutoTextSize(textView, titleText, (int)UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, 18));
		textView.setGravity(Gravity.CENTER);
		textView.setBackgroundResource(R.drawable.cht_tab_indicator_background);
		return textView;
	}


	/**
	 * Does nothing unless multi-securities mode or AddTradeMode is on. Otherwise shows the order
	 * buttons for tabName, hides the ones that do not apply, and rebuilds the floating menu.
	 */
	private void createOrderButton(final String tabName){

		if(accInfo.isMultiSecurities() || AddTradeMode){
			try{
				((TextView)mAccountsView.findViewById(R.id.tabaccount)).setVisibility(View.VISIBLE);

				UICalculator.getAutoTextSize((TextView)mAccountsView.findViewById(R.id.tabaccount), ((TextView)mAccountsView.findViewById(R.id.tabaccount)).getText().toString(), (int)UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, 18));
				((TextView)mAccountsView.findViewById(R.id.tabaccount)).setGravity(Gravity.CENTER);
			}catch (Exception e){
				e.printStackTrace();
			}

			// The trade label appears only when checkTableCount reports more than one table for
			// this funcId.
			if (AccountHelper.checkTableCount(funcId, ACO) > 1){
				((TextView)mAccountsView.findViewById(R.id.tabaccount_tradetext)).setVisibility(View.VISIBLE);
				UICalculator.getAutoTextSize((TextView)mAccountsView.findViewById(R.id.tabaccount_tradetext), ((TextView)mAccountsView.findViewById(R.id.tabaccount_tradetext)).getText().toString(), (int)UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, 18));
				((TextView)mAccountsView.findViewById(R.id.tabaccount_tradetext)).setGravity(Gravity.CENTER);
			}

			// Default label is the tab tag plus "下單", e.g. "證券" gives "證券下單". Message properties
			// override it for "期權" and for the overseas-futures tab, and the V2 order screen
			// supplies its own overseas-futures label.
			String orderName = tabName + "下單";

			if (tabName.equals("期權") && CommonUtility.getMessageProperties(activity).containsKey("OPTION_ORDER_NAME")) {
				orderName = CommonUtility.getMessageProperties(activity).getProperty("OPTION_ORDER_NAME");
			} else if(tabName.equals(AccountHelper.TAB_OFUTURES) && CommonUtility.getMessageProperties(activity).containsKey("OVERSEA_OPTION_ORDER_NAME")){
				orderName = CommonUtility.getMessageProperties(activity).getProperty("OVERSEA_OPTION_ORDER_NAME");
			} else if (tabName.equals(AccountHelper.TAB_OFUTURES) && CommonInfo.isUsingOrderScreenV2) {
				orderName = CommonUtility.getMessageProperties(activity).getProperty("EO_ORDER_FUTURE");
			}

			((TextView)mAccountsView.findViewById(R.id.taborder)).setText(orderName);
			accountsImageHelper.getBitmapFromFileWithGlide(""+tradeIconProperties.getProperty("W1001")+".png", ((ImageView)mAccountsView.findViewById(R.id.taborderImgView)));

			// The fund tab has no general order button.
			if(!tabName.equals("基金")){
				((LinearLayout)mAccountsView.findViewById(R.id.taborderView)).setVisibility(View.VISIBLE);
			}else{
				((LinearLayout)mAccountsView.findViewById(R.id.taborderView)).setVisibility(View.GONE);
			}

			UICalculator.getAutoTextSize((TextView)mAccountsView.findViewById(R.id.taborder), orderName, (int)UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, 18));

			// 下單按鈕
			((LinearLayout)mAccountsView.findViewById(R.id.taborderView)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Every order button first checks hasAccount for its tab and shows the
					// GET_RE_DIALOG notice instead of navigating when none exists.
					if(!AccountHelper.hasAccount(tabName)) {
						handler.sendMessage(handler.obtainMessage(GET_RE_DIALOG, ACCInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE")));
						return;
					}

					Bundle FunctionBundle = new Bundle();
					FunctionBundle.putString("FunctionType", "EventManager");

					// The event chosen depends on the tab; overseas futures switches between
					// "EO_Order_Future" and "EO_Order" by isUsingOrderScreenV2.
					if(tabName.equals("證券")){
						FunctionBundle.putString("FunctionEvent", "SO_Order");
					}
					else if(tabName.equals("期權")){
						FunctionBundle.putString("FunctionEvent", "FO_Order_Future");
					}
					else if(tabName.equals(AccountHelper.TAB_OSTOCK)){
						FunctionBundle.putString("FunctionEvent", "GO_Order");
					}
					else if(tabName.equals(AccountHelper.TAB_OFUTURES)){
						if (CommonInfo.isUsingOrderScreenV2) {
						FunctionBundle.putString("FunctionEvent", "EO_Order_Future");
						} else
						FunctionBundle.putString("FunctionEvent", "EO_Order");
					}

					Bundle ConfigBundle = new Bundle();

					FunctionBundle.putBundle("Config", ConfigBundle);
					function.doFunctionEvent(FunctionBundle);
				}
			});

			// The stop-order button exists only on "期權" and only when getFO_STOP is true; every
			// other case hides it.
			if(tabName.equals("期權")){
				if(true == accInfo.getFO_STOP()){
					((LinearLayout)mAccountsView.findViewById(R.id.tabstoporderView)).setVisibility(View.VISIBLE);

					accountsImageHelper.getBitmapFromFileWithGlide(""+tradeIconProperties.getProperty("StopOrder")+".png", ((ImageView)mAccountsView.findViewById(R.id.tabstoporderImgView)));
					String tabstoporder = CommonUtility.getMessageProperties(activity).getProperty("FO_ORDER_STOP");
					UICalculator.getAutoTextSize((TextView)mAccountsView.findViewById(R.id.tabstoporder), tabstoporder, (int)UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, 18));

					((LinearLayout)mAccountsView.findViewById(R.id.tabstoporderView)).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// For product ID "PSC" the account check is skipped and only the touch
							// check applies.
							if(!CommonInfo.getProdId().equals("PSC") && !AccountHelper.hasAccount(tabName)) {
								handler.sendMessage(handler.obtainMessage(GET_RE_DIALOG, ACCInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE")));
								return;
							}

							// ShowTouchDialog returns true after showing a blocking message, so
							// navigation happens only when it returns false.
							if (!ShowTouchDialog()) {
	    					Bundle FunctionBundle = new Bundle();
	    					FunctionBundle.putString("FunctionType", "EventManager");
	    					FunctionBundle.putString("FunctionEvent", "FO_Order_Stop");
	    					FunctionBundle.putBundle("Config", new Bundle());
	    					function.doFunctionEvent(FunctionBundle);
	    				}
	    			}
		    		}
	    			);
				} else {
					((LinearLayout)mAccountsView.findViewById(R.id.tabstoporderView)).setVisibility(View.GONE);
				}
			} else {
				((LinearLayout)mAccountsView.findViewById(R.id.tabstoporderView)).setVisibility(View.GONE);
			}

			// The option-order button is shown for "期權" only and opens "FO_Order_Option" after the
			// same account and touch checks.
			if(tabName.equals("期權")){
				((LinearLayout)mAccountsView.findViewById(R.id.tabOptionorderView)).setVisibility(View.VISIBLE);
				accountsImageHelper.getBitmapFromFileWithGlide(""+ tradeIconProperties.getProperty("Option")+".png", ((ImageView)mAccountsView.findViewById(R.id.tabOptionorderImgView)));

				String tabOptionorder = "選擇權下單";
				UICalculator.getAutoTextSize((TextView)mAccountsView.findViewById(R.id.tabOptionorder), tabOptionorder, (int)UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, 18));
				((LinearLayout)mAccountsView.findViewById(R.id.tabOptionorderView)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!AccountHelper.hasAccount(tabName)) {
							handler.sendMessage(handler.obtainMessage(GET_RE_DIALOG, ACCInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE")));
							return;
						}

						if ( !ShowTouchDialog() ) {
	    					Bundle FunctionBundle = new Bundle();
	    					FunctionBundle.putString("FunctionType", "EventManager");
	    					FunctionBundle.putString("FunctionEvent", "FO_Order_Option");
	    					FunctionBundle.putBundle("Config", new Bundle());
	    					function.doFunctionEvent(FunctionBundle);
						}
		    		}
	    			});
			}else{
				((LinearLayout)mAccountsView.findViewById(R.id.tabOptionorderView)).setVisibility(View.GONE);
			}

			// Uses the stored tab rather than tabName. Both agree in the shown call sites, since
			// onTabChanged stores the tag before calling here and createMultiAccountList passes
			// the stored tag.
			if(getTabPreference().equals("期權") && true == accInfo.isFO_TOUCH()){
				((LinearLayout)mAccountsView.findViewById(R.id.tabtouchorderView)).setVisibility(View.VISIBLE);
				accountsImageHelper.getBitmapFromFileWithGlide(""+tradeIconProperties.getProperty("ConditionOrder")+".png", ((ImageView)mAccountsView.findViewById(R.id.tabtouchorderImgView)));

				String tabtouchorder = "期權條件下單";
				UICalculator.getAutoTextSize((TextView)mAccountsView.findViewById(R.id.tabtouchorder), tabtouchorder, (int)UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, 18));
				((LinearLayout)mAccountsView.findViewById(R.id.tabtouchorderView)).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
						if(!AccountHelper.hasAccount(tabName)) {
							handler.sendMessage(handler.obtainMessage(GET_RE_DIALOG, ACCInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE")));
							return;
						}

						if ( !ShowTouchDialog() ) {
	    					Bundle FunctionBundle = new Bundle();
	    					FunctionBundle.putString("FunctionType", "EventManager");
	    					FunctionBundle.putString("FunctionEvent", "FO_Order_Touch");
	    					FunctionBundle.putBundle("Config", new Bundle());
	    					function.doFunctionEvent(FunctionBundle);
						}
		    		}
	    			});
			}else {
				((LinearLayout)mAccountsView.findViewById(R.id.tabtouchorderView)).setVisibility(View.GONE);
			}

			if(getTabPreference().equals(AccountHelper.TAB_OFUTURES)){
				// The overseas option button is enabled by the "MENU_Code" config containing
				// "MENU_I204".
				if (CommonUtility.getConfigProperties(activity).getProperty("MENU_Code").contains("MENU_I204")) {
					mAccountsView.findViewById(R.id.layout_TabEoOrderOption).setVisibility(View.VISIBLE);
					accountsImageHelper.getBitmapFromFileWithGlide(""+tradeIconProperties.getProperty("Option")+".png", ((ImageView)mAccountsView.findViewById(R.id.tabEoOrderOptionImgView)));

					String tabOptionorder = "海外選擇權下單";
					UICalculator.getAutoTextSize((TextView)mAccountsView.findViewById(R.id.TabEoOrderOption), tabOptionorder, (int)UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, 18));
					mAccountsView.findViewById(R.id.layout_TabEoOrderOption).setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
							if(!AccountHelper.hasAccount(tabName)) {
								handler.sendMessage(handler.obtainMessage(GET_RE_DIALOG, ACCInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE")));
								return;
							}

							if ( !ShowTouchDialog() ) {
		    					Bundle FunctionBundle = new Bundle();
		    					FunctionBundle.putString("FunctionType", "EventManager");

		    					Bundle ConfigBundle = new Bundle();

		    					// With the V2 order screen it opens "EO_Order_Option"; otherwise
		    					// it reuses "EO_Order" with the "OverSeasOptionOrder" flag in
		    					// Config.
		    					if (CommonInfo.isUsingOrderScreenV2) {
			    					FunctionBundle.putString("FunctionEvent", "EO_Order_Option");
			    				} else {
			    					FunctionBundle.putString("FunctionEvent", "EO_Order");
			    					ConfigBundle.putBoolean("OverSeasOptionOrder", true);
			    				}

		    					FunctionBundle.putBundle("Config", ConfigBundle);
		    					function.doFunctionEvent(FunctionBundle);
							}
			    		}
		    			});
				}
			}else {
				mAccountsView.findViewById(R.id.layout_TabEoOrderOption).setVisibility(View.GONE);
			}

			// A null menu type leaves the floating layout as it was. Otherwise the layout is
			// hidden for an empty item list, or cleared and refilled so items do not pile up
			// across tab switches.
			String titleMenuType = AccountHelper.getTitleMenuType(tabName);
			if(titleMenuType != null) {
				List<AccountMenuHelper.MenuItem> floatingMenuItemList = ACO.getAccountMenuHelper().findMenuItems(titleMenuType);
				LinearLayout TabFloatingLayout = (LinearLayout) mAccountsView.findViewById(R.id.tabFloatingLayout);
				if(floatingMenuItemList == null || floatingMenuItemList.isEmpty()){
					TabFloatingLayout.setVisibility(View.GONE);
				}else{
					TabFloatingLayout.setVisibility(View.VISIBLE);

					TabFloatingLayout.removeAllViews();
					for(int i = 0 ; i < floatingMenuItemList.size() ; i++){
						TabFloatingLayout.addView(createTitleView(floatingMenuItemList.get(i), i));
					}
				}
			}

			((TextView)mAccountsView.findViewById(R.id.tabaccount)).setVisibility(View.VISIBLE);
		}
	}


    /**
     * The position is both the item's index in the floating menu and the row index into TLIST or
     * TILIST, so menu items must follow those tables' row order. Icon and label are set only for
     * menu types "TLIST" and "TILIST".
     */
    private View createTitleView(final AccountMenuHelper.MenuItem item, final int position){
		AccountsImageHelper.ViewHolder viewHolder = new AccountsImageHelper.ViewHolder();
		String[][] funcList = null;
		View view = activity.getLayoutInflater().inflate(R.layout.account_list_item, null, false);
		viewHolder.icon = (ImageView) view.findViewById(R.id.imgView);
		viewHolder.title = (TextView) view.findViewById(R.id.txtView);
		viewHolder.title.setText("");
		viewHolder.position = position;

		if(item.menuType.equals("TLIST")){
			funcList = ACO.getTLIST();
		}else if(item.menuType.equals("TILIST")){
			funcList = ACO.getTILIST();
		}

		if(funcList != null){
			// The icon name is looked up with the command's "@" removed, e.g. "@ABC" becomes key
			// "ABC".
			String iconName = tradeIconProperties.getProperty(funcList[position][1].replace("@", ""));
			accountsImageHelper.getBitmapFromFileWithGlide(""+ iconName +".png", viewHolder, position);

			UICalculator.getAutoTextSize(viewHolder.title, item.itemName, (int)UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, 18));
		}

		view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				if (item.menuType.equals("TLIST")) {
					RunTlistFloatingFunc(position);
				} else if (item.menuType.equals("TILIST")){
					RunTIlistFloatingFunc(position);
				}
			}
		});

		return view;
	}//createTitleView

	// for switch tab
	@Override
	public void onTabChanged(String tabId) {
		setTabPreference(tabId);
		createOrderButton(tabId);
		createTabContent(tabId);
	}


	// for main content create
	@Override
	public View createTabContent(String tabTag) {

		if(tabTag.equals("證券")){
			funcList = ACO.getLIST();
			contentListView = (ListView)mAccountsView.findViewById(R.id.ListView_futures);
		}
		else if(tabTag.equals("期權")){
			funcList = ACO.getFOLIST();
			contentListView = (ListView)mAccountsView.findViewById(R.id.ListView_securities);
		}
		else if(tabTag.equals(AccountHelper.TAB_OSTOCK)){
			funcList = ACO.getGLIST();
			contentListView = (ListView)mAccountsView.findViewById(R.id.ListView_ostock);
		}
		else if(tabTag.equals(AccountHelper.TAB_OFUTURES)){
			funcList = ACO.getELIST();
			contentListView = (ListView)mAccountsView.findViewById(R.id.ListView_estock);
		}else if(tabTag.equals("基金") && accInfo.getTPProdID().equals("SNP") ) {
			funcList = ACO.getFUND();
			contentListView = (ListView) mAccountsView.findViewById(R.id.ListView_fund);
		}else if(tabTag.equals("港股")) {
			funcList = ACO.getHKSTK();
			contentListView = (ListView) mAccountsView.findViewById(R.id.ListView_hkstk);
		}else if(tabTag.equals("基金")) {
			funcList = ACO.getILIST();
			contentListView = (ListView) mAccountsView.findViewById(R.id.ListView_istock);
		}

		contentListView.setAdapter(new CustomAdapter());
		return contentListView;
	}

	/**
	 * Runs a TLIST row from the floating menu. It marks the parameter as TLIST with source 1,
	 * opens a sub-menu for commands starting with "%", and otherwise queries directly. The
	 * position must be a valid row.
	 */
	public void RunTlistFloatingFunc(int position){
		if (ACO == null || ACO.getTLIST() == null) {
			return;
		}

		String[][] TLIST = ACO.getTLIST();

		String param = TLIST[position][2];
		String command = TLIST[position][1];

		// The source command is command, "=", then parameter, e.g. "@X" and "p" give "@X=p".
		currentParameter = new AccountsDetail.Parameter(command + "=" + param);
		currentParameter.isTlist = true;
		currentParameter.pageTitle = TLIST[position][0];
		currentParameter.funcSelectIndex = position;
		currentParameter.funcList = TLIST;
		currentParameter.source = 1;

		if (command.startsWith("%")) {
			doSubCommand(command, TLIST[position][0]);
		} else {
			mAccountDialog.executeQuery(command, param, null, null);
		}
	}
	/**
	 * Same as RunTlistFloatingFunc for TILIST rows, but without the isTlist flag or the "%"
	 * sub-menu branch: every row is queried directly.
	 */
	public void RunTIlistFloatingFunc(int position){
		if (ACO == null || ACO.getTILIST() == null) {
			return;
		}

		String[][] TILIST = ACO.getTILIST();

		String param = TILIST[position][2];
		String command = TILIST[position][1];


		currentParameter = new AccountsDetail.Parameter(command + "=" + param);
		currentParameter.pageTitle = TILIST[position][0];
		currentParameter.funcSelectIndex = position;
		currentParameter.funcList = TILIST;
		currentParameter.source = 1;

		mAccountDialog.executeQuery(command, param, null, null);
	}

	/**
	 * Adapter over the outer funcList field; getItem and getItemId both return the position
	 * itself.
	 */
	private class CustomAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return (funcList != null) ? funcList.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			AccountsImageHelper.ViewHolder viewHolder;
			View view = null;

			// Recycles rows by keeping the ViewHolder in the view tag; a fresh view is inflated
			// only when none is offered.
			if( convertView == null ){
				viewHolder = new AccountsImageHelper.ViewHolder();
				view = activity.getLayoutInflater().inflate(R.layout.account_list_item, parent, false);
				viewHolder.icon = (ImageView) view.findViewById(R.id.imgView);
				viewHolder.title = (TextView) view.findViewById(R.id.txtView);
				view.setTag(viewHolder);
			}else{
				view = convertView;
				viewHolder = (AccountsImageHelper.ViewHolder) view.getTag();
			}

			viewHolder.position = position;
			String iconName ;

			// In multi-securities mode rows whose command is "@SKIS" or "@FTSINC" are hidden but
			// still counted in getCount.
			if( accInfo.isMultiSecurities() && funcList[position][1].equals("@SKIS") ){

				view.setVisibility(View.GONE);

			}else if( accInfo.isMultiSecurities() && funcList[position][1].equals("@FTSINC") ){

				view.setVisibility(View.GONE);

			}else{

				view.setVisibility(View.VISIBLE);

				// The icon file is the property value plus ".png"; a missing property gives a null
				// value, which string concatenation turns into "null.png".
				iconName = tradeIconProperties.getProperty(funcList[position][1].replace("@", ""));
				accountsImageHelper.getBitmapFromFileWithGlide(""+ iconName +".png", viewHolder, position);

				UICalculator.getAutoTextSize(viewHolder.title, funcList[position][0].trim(), maxWidth, normalSize);

				// The listener is set again on every bind so a recycled row acts on its current
				// position.
				view.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {

						// Checks for a network first, then CheckAccState; either failure stops the
						// command and shows a message.
						if (!TPUtil.isNetworkAvailable(activity)) {
							Toast.makeText(activity, "無可用網路或交易主機連線異常，暫時無法使用帳務功能。", Toast.LENGTH_LONG).show();
							return;
						}

						if (CheckAccState()) {
							doCommand(position);
						}
					}
				});
			}

			return view;
		}
		//doCommand for func click
		private void doCommand(int position) {
			// Builds currentParameter from the row, then opens a sub-menu for commands starting
			// with "%" or sends the query for any other command.
			String param = funcList[position][2];
			String command = funcList[position][1];
			String pageName = funcList[position][0];
			currentParameter = new AccountsDetail.Parameter(command + "=" + param);
			currentParameter.funcSelectIndex = position;
			currentParameter.funcList = funcList;
			currentParameter.pageTitle = pageName;

			if (command.startsWith("%")) {
				doSubCommand(command, pageName);
			} else {
				doQueryCommand(command, pageName, param);
			}
		}
	}

	private class ButtonViewHolder{

	}

	/**
	 * Shows a bottom dialog with one button per row of the sub-table for this command; a null
	 * sub-table shows nothing. currentParameter keeps the values from its caller until a button
	 * sends its own query.
	 */
	private void doSubCommand(String command, String pageName) {
		subList = ACO.getSUBLIST(command);
		if (subList == null) return;

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.androidcht_ui_account_bottom_dialog, null);

		mSubMenuDialog = new Dialog(activity);
		mSubMenuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSubMenuDialog.setContentView(layout);
		mSubMenuDialog.setCancelable(true);

		final TextView titleTextView = (TextView) mSubMenuDialog.findViewById(R.id.androidcht_ui_account_bottom_dialog_titleTextView);
		titleTextView.setText(pageName);

		final LinearLayout dialogLayout = (LinearLayout) mSubMenuDialog.findViewById(R.id.androidcht_ui_account_bottom_dialog_button_view);

		for (String[] aSubList : subList) {
			final Button button = (Button) inflater.inflate(R.layout.androidcht_ui_account_button, null);
			button.setText(aSubList[0]);
			// Each button carries its whole row as the tag, so the click handler reads title,
			// command and parameter from the view that was clicked.
			button.setTag(aSubList);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final String[] tag = (String[]) v.getTag();
					final String param = tag[2];
					final String command = tag[1];
					final String pageName = tag[0];
					doQueryCommand(command, pageName, param);
					mSubMenuDialog.dismiss();
				}
			});
			dialogLayout.addView(button);
		}

		final Button closeButton = (Button)mSubMenuDialog.findViewById(R.id.androidcht_ui_account_bottom_dialog_button);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSubMenuDialog.dismiss();
			}
		});

		DialogHelper.showBottomInBottomOutDialog(mSubMenuDialog);
	}
	/**
	 * Parameters starting with "[" or "{" go through executeQueryWithKPPARAM. Any other parameter
	 * is turned into a telegram by processCommand, which is kept in currentParameter.telegramCmd
	 * and started with subStart.
	 */
	private void doQueryCommand(String command, String pageName, String param) {
		currentParameter.setPageSourceCommand(command + "=" + param);
		currentParameter.pageTitle = pageName;
		if( param.startsWith("[") || param.startsWith("{") ){
			mAccountDialog.executeQueryWithKPPARAM(command, param, null);
		} else {
			final HashMap<String, String> openAccountMap = new HashMap<String, String>();
			currentParameter.telegramCmd = mAccountDialog.processCommand(param, openAccountMap);
			mAccountDialog.subStart(currentParameter.telegramCmd, true);
		}
	}

	@Override
	public void onPublishCommandFail(String serverName, String fullCommand, int errorCode, boolean reSubscribe) {
		TPLib.TLHelper.stopProgressDialog();
		showSimpleAlertDialog(ACCInfo.getMessage("ERROR_NO_AVAILABLE_NETWORK"));
	}


	@Override
	public void callback(TPTelegramData tpData) {
		if(tpData.peterCode == 0 && tpData.gatewayCode == 0){

			if( accInfo.getTPProdID().equals("CAP") && tpData.funcID.equals("WJIP") ){

				JSONCollection tp = (JSONCollection)tpData.tp;
				if(tp == null)
					return;

				handler.sendMessage(handler.obtainMessage(GET_FIXEDVIEW, tp));

			}else{

				AccountsObject tp = (AccountsObject)tpData.tp;
				if(tp == null) {
					return;
				}

				if (!TextUtils.isEmpty(tp.getMSG())) {
					// An MSGACT starting with "@" is a key into getLink_Func(). The command it
					// maps to runs when the user presses OK in the alert. Any other MSGACT is shown
					// as a plain notice, the same as when MSGACT is absent.
					if (tp.getMSGACT() != null && tp.getMSGACT().startsWith("@")) {
						String key = tp.getMSGACT();
						String command = tp.getLink_Func().get(key);
						final AlertMsgObj alertMsgObj = new AlertMsgObj(tp.getMSG(), command);
						handler.sendMessage(handler.obtainMessage(ALERT_DIALOG_MSG, alertMsgObj));
						function.dismissProgressDialog();
					} else {
						handler.sendMessage(handler.obtainMessage(SHOW_MESSAGE, tp.getMSG()));
						function.dismissProgressDialog();
						// After a plain message, replies whose parse_funcID starts with "W8001" or
						// "WBNK" stop here. Other replies go on, so one reply can show both a
						// message and a page.
						if (tpData.parse_funcID.startsWith("W8001") || tpData.parse_funcID.startsWith("WBNK")) {
							return;
						}
					}
				}

				// A "W3333" reply opens its URL as a web page and skips the HTML check below.
				if (tpData.parse_funcID.startsWith("W3333")) {
					function.dismissProgressDialog();
					Message msg = new Message();
					msg.what = SHOW_URL;
					msg.obj = tp;
					handler.sendMessage(msg);
					return;
				}

				// An empty HTML body opens no detail page.
				if(!TextUtils.isEmpty(tp.getHTML())){
					handler.sendMessage(handler.obtainMessage(GET_VIEW, tp));
				}
			}
		}else {
			callbackFailHandle(tpData.message);
		}
	}

	@Override
	public void callbackTimeout(String key, String keyIndex) {
		TPLib.TLHelper.stopProgressDialog();
		showSimpleAlertDialog(ACCInfo.getMessage("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
	}

	/**
	 * Clears the shared query selection before reporting the failure. The screen goes back only
	 * when isQueryDialog is set and funcId is 100121.
	 */
	private void callbackFailHandle(String message){
		group.getQuerySelectData().clear();
		TPLib.TLHelper.stopProgressDialog();
		showSimpleAlertDialog(message);
		if(isQueryDialog){
			if(funcId == 100121){
				activity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						activity.onBackPressed();
					}
				});
			}
		}
	}

	/**
	 * The message is rendered as HTML. OK sends the linked command through onSendCommand as its
	 * parameter.
	 */
	private void AlertDialog(String msg, final String command) {
		new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(ACCInfo.getMessage("MSG_NOTIFICATION"))
			.setMessage(Html.fromHtml(msg)).setPositiveButton(ACCInfo.getMessage("OK"),
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					onSendCommand(null, command);
				}
			}).show();
	}

	/**
	 * funcId is read only while the view is built, so this must be called before onCreateView to
	 * take effect.
	 */
	public void setFuncID(int ID){
		funcId = ID;
	}



	@Override
	public void onSendCommand(String command, String param) {
		TPLib.TLHelper.showProgressDialog(ACCInfo.getMessage("A_PAGE_DATA_LOADING"));
		currentParameter.telegramCmd = param;
		handler.sendMessage(handler.obtainMessage(PUBLISHTP, param));
	}

	@Override
	public void onCommandReplaced(String oldCommand, String newCommand) {

	}

    @Override
    public void onError(String message) {
    	showSimpleAlertDialog(message);

    }

	/**
	 * Matches the stored tab against account lists 0, 1, 2, 3 and 6 and returns false after a
	 * message when the matched list is empty. Tags not listed always pass.
	 */
	private boolean CheckAccState() {
		boolean bResult = true;

		if(getTabPreference().equals("證券") && group.getTotalAccountList(0).size()==0){
			showSimpleAlertDialog(ACCInfo.getMessage("ERR_SULIST_NULL"));
			bResult = false;
		}else if(getTabPreference().equals("期權")   && group.getTotalAccountList(1).size()==0){
			showSimpleAlertDialog(ACCInfo.getMessage("ERR_FULIST_NULL"));
			bResult = false;
		}else if(getTabPreference().equals("複委託")  && group.getTotalAccountList(2).size()==0){
			showSimpleAlertDialog(ACCInfo.getMessage("ERR_GULIST_NULL"));
			bResult = false;
		}else if(getTabPreference().equals(AccountHelper.TAB_OFUTURES)) {
			if (group.getTotalAccountList(3).size() == 0) {
				showSimpleAlertDialog(ACCInfo.getMessage("ERR_EULIST_NULL"));
				bResult = false;
			}
		}else if(getTabPreference().equals("基金")){
			if(group.getTotalAccountList(6).size()==0) {
				showSimpleAlertDialog(ACCInfo.getMessage("ERR_IULIST_NULL"));
				bResult = false;
			}
		}

		return bResult;
	}

	/**
	 * Acts only when list 1 holds exactly one account. A non-empty TOUCHSTR for that account is
	 * shown and blocks the order; zero or several accounts always return false.
	 */
	private boolean ShowTouchDialog(){
	    UserGroup group = UserGroup.getInstance();
        boolean bResult = false;

        if( group.getTotalAccountList(1).size() == 1 ){
            UserDetailInfo info =  group.getTotalAccountList(1).get(0);
            String errorMessage = info.getTOUCHSTR();

            if( !errorMessage.equals("") ){
            	showSimpleAlertDialog(errorMessage);
                bResult = true;
            }
        }

        return bResult;
    }


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_BACK:

				activity.onBackPressed();

				return true;

			default:
				break;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Posts to the UI thread so it can be called from reply callbacks running on other threads.
	 */
	private void showSimpleAlertDialog(final String text) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogUtility.showSimpleAlertDialog(activity, text).show();
			}
		});
	}

    @Override
    public void onCancel(DialogInterface dialog, boolean isTimeout) {

    }


}
