/*
 * Shows an account query reply, handed in through PassArguments, inside an AccountWebView, and
 * runs every action on that page through DetailCallback. Most actions end in sendSubPageCommand,
 * which sends a telegram to the TP server and, when the reply parses to an AccountsObject, redraws
 * the same view with it. The arguments are read in onCreate, either from the saved state or from
 * configBundle, and onSaveInstanceState writes them back under "args". A price change on a stock
 * order follows its own path: a dialog from addChangeSOStock collects the new price, and
 * doChangeSOStock turns it into an alter-price telegram.
 */
package com.drateto.trade.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.securities.accounts.AccountWebView;
import com.drateto.securities.accounts.AccountWebView.AccountWebViewCallback.TPCommandParameter;
import com.drateto.securities.model.ForwardId;
import com.drateto.securities.model.IWebViewClientTelegram;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountMenuHelper;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.TPParameters;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.widget.utility.DialogUtility;

import java.io.Serializable;
import java.util.List;

/**
 * 帳務查詢明細：顯示帳務電文的回覆（PassArguments 帶來的 AccountsObject），頁面內的查詢、換頁、
 * 改價等指令再送往交易主機，回覆後更新同一個頁面。
 */
public class AccountsDetail extends BaseFragment {

	/** 帳務清單的顯示模式（0 一般，1~3 由帳務選單設定） */
	public static int LISTMODE = 0;
	/** 下一次開啟帳務時要執行的功能指令 */
	public static String GOFUNCSTR = "";
	/** 返回時是否退回上一頁 */
	public static boolean popbackstackTag = false;

	/**
	 * 帳務頁的參數：頁面標題、功能清單與選取位置、查詢電文與來源。
	 */
	public static class Parameter implements Serializable {
		/**
		 * Fixed so that a Parameter serialized into a Bundle can be read back as the same class.
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * Shown as the action bar title in onCreateView.
		 */
		public String pageTitle;
		/** 功能清單，每列 [名稱, 指令] */
		public String[][] funcList;
		/**
		 * -1 means nothing is selected, and restoreData falls back to -1 when the key is missing.
		 */
		public int funcSelectIndex = -1;
		/**
		 * Passed to setWebViewData as the command behind the first reply that is displayed.
		 */
		public String telegramCmd;
		/** 來源代碼：0 帳務選單、1 功能清單、2 查詢 */
		public int source = 0;
		public boolean isTlist = false;
		public boolean isNewQuery = false;
		/** 開啟此頁的功能代碼 */
		public int funcID;
		/**
		 * Written to the Bundle only when it is non-null, so a missing menu item comes back as
		 * null.
		 */
		public AccountMenuHelper.MenuItem menuItem;
		/** 開啟此頁的「代碼=指令」 */
		private String pageSourceCommand;

		public Parameter() {
		}

		public Parameter(String pageSourceCommand) {
			this.pageSourceCommand = pageSourceCommand;
		}

		public void setPageSourceCommand(String pageSourceCommand) {
			this.pageSourceCommand = pageSourceCommand;
		}

		public String getPageSourceCommand() {
			return pageSourceCommand;
		}

		/**
		 * Uses the same keys that restoreData reads. funcList and menuItem are left out when null,
		 * and getSerializable then returns null for them on restore.
		 */
		public Bundle createBundle() {
			Bundle bundle = new Bundle();
			bundle.putString("pageTitle", pageTitle);
			if (funcList != null) {
				bundle.putSerializable("funcList", funcList);
			}
			bundle.putInt("funcSelectIndex", funcSelectIndex);
			bundle.putString("telegramCmd", telegramCmd);
			bundle.putInt("source", source);
			bundle.putBoolean("isTlist", isTlist);
			bundle.putBoolean("isNewQuery", isNewQuery);
			bundle.putInt("funcID", funcID);
			if (menuItem != null) {
				bundle.putSerializable("menuItem", menuItem);
			}
			bundle.putString("pageSourceCommand", pageSourceCommand);
			return bundle;
		}

		/**
		 * A null bundle leaves every field unchanged. Missing keys become 0 or false, strings
		 * become null, and funcSelectIndex becomes -1.
		 */
		public void restoreData(Bundle bundle) {
			if (bundle == null) return;
			pageTitle = bundle.getString("pageTitle");
			funcList = (String[][]) bundle.getSerializable("funcList");
			funcSelectIndex = bundle.getInt("funcSelectIndex", -1);
			telegramCmd = bundle.getString("telegramCmd");
			source = bundle.getInt("source");
			isTlist = bundle.getBoolean("isTlist");
			isNewQuery = bundle.getBoolean("isNewQuery");
			funcID = bundle.getInt("funcID");
			menuItem = (AccountMenuHelper.MenuItem) bundle.getSerializable("menuItem");
			pageSourceCommand = bundle.getString("pageSourceCommand");
		}
	}

	/** 顯示帳務頁並處理頁面上的動作 */
	AccountWebView actionHandler;

	/**
	 * Null when no usable "args" was found; onCreateView then shows the no-data text.
	 */
	private PassArguments passArguments;

	private View contentView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state is used only if onSaveInstanceState actually stored "args" in it; otherwise
		// the fragment's configBundle is used.
		passArguments = readArguments(savedInstanceState != null && savedInstanceState.containsKey("args") ? savedInstanceState : configBundle);
	}

	/** "args" 可能是 PassArguments.createBundle() 的 Bundle，也可能是 PassArguments 本身 */
	static PassArguments readArguments(Bundle bundle) {
		// Either form of "args" is accepted. A value of any other type, or no value at all, yields
		// null.
		if (bundle == null) return null;
		Object args = bundle.get("args");
		if (args instanceof PassArguments) {
			return (PassArguments) args;
		} else if (args instanceof Bundle) {
			PassArguments pass = new PassArguments();
			pass.restoreData((Bundle) args);
			return pass;
		}
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// 帳務頁的動作列 (返回、頁名、帳戶管理) 與底部列，如帳務清單；不沿用前一頁的
		View bar = inflater.inflate(com.drateto.trade.R.layout.trade_actionbar_normal, container, false);
		// Only the custom bar is displayed; the standard title and home options are turned off.
		getActionBarCompat().setDisplayOptions(androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBarCompat().setCustomView(bar);
		// page can be null, in which case the title and the initial telegram command are both
		// null.
		Parameter page = passArguments == null ? null : passArguments.mVewParameter;
		((TextView) bar.findViewWithTag("Text")).setText(page == null ? null : page.pageTitle);
		((TextView) bar.findViewWithTag("BtnLeft")).setText(messageProperties.getProperty("BACK", "返回"));
		bar.findViewWithTag("BtnLeft").setOnClickListener(v -> activity.onBackPressed());
		((TextView) bar.findViewWithTag("BtnRight")).setText(messageProperties.getProperty("ACCOUNT_MANAGER", "帳戶管理"));
		// An ACCInfo flag chooses whether the right button opens personal info or the account
		// manager; both receive the current user map.
		bar.findViewWithTag("BtnRight").setOnClickListener(v -> sendEventToManager(ACCInfo.getInstance().isAccountsToPersonalInfo ? "PersonalInfo" : "AccountManager", userConfig()));
		function.setBottomMenuEnable(true);
		// With no reply data a plain NO_DATA text is returned, and actionHandler is not created.
		if (passArguments == null || passArguments.mWebViewData == null) {
			TextView empty = new TextView(activity);
			empty.setText(ACCInfo.getMessage("NO_DATA"));
			return empty;
		}
		TPLibAdapter tpLib = TPLibAdapter.getInstance(activity);
		actionHandler = new AccountWebView(activity, passArguments.mAccountVariable, tpLib.TLHelper, tpLib);
		// The callback is attached before create(), so page actions reach DetailCallback.
		actionHandler.setCallback(new DetailCallback());
		contentView = actionHandler.create();
		actionHandler.setWebViewData(passArguments.mWebViewData, page == null ? null : page.telegramCmd);
		// htmlContent is read only after setWebViewData has run, so setupWebViewContent receives
		// the content that call left behind.
		actionHandler.setupWebViewContent(actionHandler.htmlContent, passArguments.mWebViewData.getWebButtonGroup());
		return contentView;
	}

	/** 帳戶管理 (或個人資料) 的參數：目前的使用者，如帳務清單的帳戶管理鍵 */
	private static Bundle userConfig() {
		Bundle config = new Bundle();
		config.putSerializable("user", UserGroup.getInstance().getMapUserInfo());
		return config;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved only when the account variable and the page parameter both exist. Otherwise a
		// rebuild falls back to configBundle in onCreate.
		if (passArguments != null && passArguments.mAccountVariable != null && passArguments.mVewParameter != null) {
			outState.putBundle("args", passArguments.createBundle());
		}
	}

	/**
	 * 送出帳務頁的子頁指令，回覆的帳務資料顯示在同一個頁面。
	 *
	 * @param command     電文
	 * @param message     等待時顯示的訊息，null 時不顯示
	 * @param showMessage 是否顯示等待訊息
	 */
	boolean sendSubPageCommand(final String command, String message, boolean showMessage) {
		// When showMessage is false the message is dropped and the request waits with no text.
		TPCommandParameter parameter = new TPCommandParameter(command, showMessage ? message : null);
		return sendSubPageCommand(parameter);
	}

	boolean sendSubPageCommand(final TPCommandParameter parameter) {
		// An empty command returns false before any progress dialog opens, so nothing has to be
		// dismissed.
		if (TextUtils.isEmpty(parameter.command)) return false;
		function.showProgressDialog();
		// A blank forward server falls back to "p".
		String server = TextUtils.isEmpty(parameter.forwardServer) ? "p" : parameter.forwardServer;
		PublishTelegram.getInstance().send(server, "TP_SERVER", ACCInfo.getInstance().getTPProdID(),
				parameter.command, parameter.photoContent, new ICallback() {
					@Override
					public void callback(final TelegramData data) {
						// The reply is handled on the UI thread because it dismisses dialogs and
						// redraws the web view.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								function.dismissProgressDialog();
								// On failure the server message is shown and the current page
								// stays as it was.
								if (!data.isSuccess()) {
									DialogUtility.showSimpleAlertDialog(activity, data.message).show();
									return;
								}
								TPTelegramData tpData = TPParse.parseTelegram(activity, data);
								// Replies that parse to anything other than AccountsObject only
								// close the progress dialog.
								if (tpData.tp instanceof AccountsObject) {
									AccountsObject answer = (AccountsObject) tpData.tp;
									// The command that produced the reply is stored together with
									// it, so the page reflects the latest sub-page request.
									actionHandler.setWebViewData(answer, parameter.command);
									actionHandler.setupWebViewContent(actionHandler.htmlContent, answer.getWebButtonGroup());
									// 回覆帶訊息與按鈕指令時，以對話框顯示，按下後執行該指令
									if (!TextUtils.isEmpty(answer.getMSG()) && !TextUtils.isEmpty(answer.getMSGACT())) {
										new AccountsDetailAlert(AccountsDetail.this, answer.getMSG(), answer.getMSGACT()).run();
									}
								}
							}
						});
					}

					@Override
					public void callbackTimeout() {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								function.dismissProgressDialog();
								DialogUtility.showSimpleAlertDialog(activity, "發送帳務電文逾時!").show();
							}
						});
					}
				});
		// true means the telegram was dispatched, not that the reply succeeded.
		return true;
	}

	/**
	 * 現股改價：讀改價畫面的新價格與交易密碼，組改價電文送出。
	 *
	 * @param data 委託列的欄位（[1] 代號、[2] 原量、[3] 可改量、[4] 單位、[8] 價格、[9] 委託書號、[10] 網單號）
	 */
	public void doChangeSOStock(Context context, View view, String[] data) {
		EditText priceInput = (EditText) view.findViewById(com.drateto.trade.R.id.ET_ChangePrice);
		EditText passwordInput = (EditText) view.findViewById(com.drateto.trade.R.id.ET_TPWD);
		// Words become server codes, e.g. "市價" becomes "M" and "漲停" becomes "#9". Any other text
		// must parse as a number of 0 or more: "12.5" passes, while "-1" or "abc" shows
		// FO_ALERTPRICE_W.
		String alterPrice = priceInput.getText().toString().trim();
		if (alterPrice.equals("市價"))
			alterPrice = "M";
		else if (alterPrice.equals("範圍市價"))
			alterPrice = "N";
		else if (alterPrice.equals("跌停"))
			alterPrice = "#1";
		else if (alterPrice.equals("平盤"))
			alterPrice = "#5";
		else if (alterPrice.equals("漲停"))
			alterPrice = "#9";
		else if (alterPrice.length() <= 0 || isNegativeOrInvalidPrice(alterPrice)) {
			DialogUtility.showSimpleAlertDialog(context, ACCInfo.getMessage("FO_ALERTPRICE_W")).show();
			return;
		}
		// A password is demanded only when TPWD is non-zero and the field exists; addChangeSOStock
		// hides the field when TPWD is 0.
		if (TPParameters.getInstance().getTPWD() != 0 && passwordInput != null && passwordInput.getText().length() <= 0) {
			DialogUtility.showSimpleAlertDialog(context, ACCInfo.getMessage("A_TPPWD_W")).show();
			return;
		}
		UserGroup group = UserGroup.getInstance();
		TradeInfo tInfo = new TradeInfo();
		// The indexes follow the row layout in the javadoc, so data needs at least 11 entries.
		tInfo.setStockID(data[1]);
		tInfo.setOriginalVol(data[2]);
		tInfo.setChangeVol(data[3]);
		tInfo.setUnit(data[4]);
		tInfo.setPrice(data[8]);
		tInfo.setORDERNO(data[9]);
		tInfo.setONO(data[10]);
		tInfo.setORDERPRICE(alterPrice);
		if (passwordInput != null) tInfo.setTPpwd(passwordInput.getText().toString().trim());
		ACCInfo accInfo = ACCInfo.getInstance();
		// The order serial is "G:" plus the product ID plus a simple serial number, and the first
		// user's ID is sent as the account owner.
		String telegram = TPTelegram.doTradeAlterPrice(group.getMapUserInfo(), tInfo,
				"G:" + accInfo.getTPProdID() + CommonInfo.getSimpleSN(), PhoneInfo.imei, CommonInfo.margin,
				accInfo.getTPProdID(), group.getUser(0).getID());
		// The reload flag is set before sending, so it is already in place when the reply reaches
		// setWebViewData.
		actionHandler.setRELOAD(true);
		sendSubPageCommand(telegram, null, false);
	}

	/** 價格不是數字或小於 0 時回傳 true */
	private static boolean isNegativeOrInvalidPrice(String price) {
		try {
			// For example "0" gives false and "-0.5" gives true. Empty input is caught earlier by
			// the length check.
			return Double.parseDouble(price) < 0.0;
		} catch (NumberFormatException e) {
			return true;
		}
	}

	/** 帳務頁的動作交給本頁處理 */
	private class DetailCallback implements AccountWebView.AccountWebViewCallback {

		@Override
		public boolean onPublishTPCommand(String command, String message) {
			// A non-null message both turns on the wait text and is used as that text.
			return sendSubPageCommand(command, message, message != null);
		}

		@Override
		public boolean onPublishTPCommand(String command, byte[] photoContent, String message, String forwardServer) {
			TPCommandParameter parameter = new TPCommandParameter(command, message, forwardServer);
			// The photo bytes are attached after construction and travel with the telegram as
			// photoContent.
			parameter.photoContent = photoContent;
			return sendSubPageCommand(parameter);
		}

		@Override
		public boolean onPublishTPCommand(TPCommandParameter parameter) {
			return sendSubPageCommand(parameter);
		}

		@Override
		public void sendTelegramCommand(TPCommandParameter parameter) {
			sendSubPageCommand(parameter);
		}

		@Override
		public void getStkSOActionPopUpWindow(String[] titles) {
		}

		@Override
		public void onChangeSOSTOCK(final String[] stocks) {
			// The same view goes into the dialog and to the listener, so when OK is pressed the
			// listener reads the price and password the user typed into it.
			final View changeView = addChangeSOStock(stocks);
			AccountsDetailSoChangeListener listener = new AccountsDetailSoChangeListener();
			listener.owner = AccountsDetail.this;
			listener.context = activity;
			listener.view = changeView;
			listener.arguments = stocks;
			new AlertDialog.Builder(activity).setView(changeView)
					.setPositiveButton(android.R.string.ok, listener)
					.setNegativeButton(android.R.string.cancel, null).show();
		}

		@Override
		public void onChangeEOSTOCK(String[] stocks) {
		}

		@Override
		public View addChangeSOStock(String[] stocks) {
			// Inflated with no parent because an AlertDialog hosts it.
			View view = LayoutInflater.from(activity).inflate(com.drateto.trade.R.layout.accounts_web_so_change, null);
			TextView data = (TextView) view.findViewById(com.drateto.trade.R.id.TV_Data);
			// The row's first field, stocks[0], goes into the data text.
			if (data != null && stocks.length > 0) data.setText(stocks[0]); // 說明已寫代碼與名稱
			// 升降鍵、漲跌與說明列由委託頁 (WebViewFragment) 填寫，此框不用
			for (int id : new int[]{com.drateto.trade.R.id.btn_price_down, com.drateto.trade.R.id.btn_price_up, com.drateto.trade.R.id.TV_change_value, com.drateto.trade.R.id.TV_change_msg1, com.drateto.trade.R.id.TV_change_msg2})
				view.findViewById(id).setVisibility(View.GONE);
			EditText price = (EditText) view.findViewById(com.drateto.trade.R.id.ET_ChangePrice);
			// The current order price in stocks[8] is filled in as the starting value, when the
			// row has that field.
			if (price != null && stocks.length > 8) price.setText(stocks[8]);
			((TextView) view.findViewById(com.drateto.trade.R.id.TV_ChangePrice)).setText(ACCInfo.getMessage("ORDER_ALERTPRICE_TEXTVIEW"));
			// 不需交易密碼時不顯示密碼欄 (doChangeSOStock 也只在 TPWD 開啟時讀它)
			if (TPParameters.getInstance().getTPWD() == 0) view.findViewById(com.drateto.trade.R.id.ET_TPWD).setVisibility(View.GONE);
			return view;
		}

		/**
		 * 委託列的刪改選單 (AccountWebView 依連結給的 刪單、改量、改價 與各自的畫面)：選一項後以它的畫面確認送出。
		 * $SP 的列 (isSingle) 刪單與改量讀去掉第 6~8 欄的欄位 (formatSPtoSS)，改價讀原欄位。
		 */
		@Override
		public void showSOActionPopUpWindow(final String[] filterStocksName, final List<View> allStocks, final String[] action, final Boolean isSingle) {
			new AlertDialog.Builder(activity).setTitle(ACCInfo.getMessage("MSG_FUNC"))
					.setItems(filterStocksName, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface menu, int which) {
							// which indexes both filterStocksName and allStocks, so the two lists
							// must line up entry for entry.
							final String name = filterStocksName[which];
							final View view = allStocks.get(which);
							// Price change is detected by matching the localized menu text for 改價.
							final boolean price = name.equals(ACCInfo.getMessage("ORDER_ALERTPRICE_MENU"));
							// Example: on a $SP row (isSingle true), choosing 刪單 sends
							// formatSPtoSS(action), while choosing 改價 sends action unchanged.
							final String[] fields = isSingle && !price ? actionHandler.formatSPtoSS(action) : action;
							new AlertDialog.Builder(activity).setTitle(name).setView(view)
									.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int button) {
											// The literal "改量" goes to doAlterSTOCK, and any other
											// non-price entry is treated as a delete.
											if (price)
												doChangeSOStock(activity, view, fields);
											else if (name.equals("改量"))
												actionHandler.doAlterSTOCK(view, fields);
											else
												actionHandler.startDeleteStock(fields, view);
										}
									})
									.setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
						}
					}).show();
		}

		@Override
		public void showMenuFeatures(String actionWord) {
		}

		@Override
		public void executeQuery(String YWPath, String command, String action, String func_name) {
			// Only command is used; YWPath, action and func_name are ignored, and no wait text is
			// shown.
			sendSubPageCommand(command, null, false);
		}

		@Override
		public void do$Action(String cmd) {
			actionHandler.do$Action(cmd, false);
		}

		@Override
		public void doTpCommandAction(String commandString) {
			sendSubPageCommand(commandString, null, false);
		}

		@Override
		public void onExitApp() {
			// Exiting only pops this fragment's back stack; the activity stays open.
			getFragmentManager().popBackStack();
		}

		@Override
		public void dialPhone(String phone) {
			// ACTION_DIAL opens the dialer with the number filled in and does not place the call.
			activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
		}

		@Override
		public void showNewWebPage(String[] args) {
			// [0] 是否開新網頁 [1] 開啟方式 [2] 標題 [3] 網址
			if (args != null && args.length > 3) {
				// Only the URL in args[3] is used. It is opened with ACTION_VIEW, and the other
				// fields are not read.
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(args[3])));
			}
		}

		@Override
		public void onSendScanTelegram(String filterCode, IWebViewClientTelegram telegram) {
		}

		@Override
		public void onSendEddaTelegram(String filterCode, IWebViewClientTelegram telegram) {
		}

		@Override
		public void onForward(ForwardId forwardId, Object obj) {
			// Forwarding to other functions is left entirely to AccountDetailHelper.
			AccountDetailHelper.forwardFunction(activity, function, forwardId, obj);
		}
	}
}
