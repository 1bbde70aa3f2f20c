/*
 * Runs the trade-order hooks by handing most calls to TradeUtility, ExecOrderHelper or the
 * TPLibAdapter singleton, which is looked up with a Context cast to Activity. The main path,
 * actionOrder, maps a menu index to an account-menu item and builds a submenu table from the
 * item's group. It then takes one of three routes: it falls back to the activity's own ITradeOrder
 * (or shows an alert), forwards to a sub-function screen, or opens an AccountDialog. When that
 * dialog sends a command, the command is published to TP_SERVER, and a successful reply is parsed
 * and passed to the host function as an AccountsDetail event bundle.
 */
package com.drateto.trade.model;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.drateto.finance.sqlite.util.Logger;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.securities.accounts.AccountDialog;
import com.drateto.securities.accounts.AccountVariable;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountMenuHelper.MenuItem;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.AccountsDetail;
import com.drateto.trade.account.ExecOrderHelper;
import com.drateto.trade.account.PassArguments;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.setup.Order_setup;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.BaseImplOrder;
import com.drateto.variable.object.trade.ITradeOrder;
import com.drateto.variable.object.trade.TradeFunction;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.utility.DialogUtility;

import java.util.HashMap;
import java.util.List;

public class TradeImplOrder extends BaseImplOrder{

	/**
	 * Kept from construction for adapter and helper lookups; those lookups cast it to Activity.
	 */
	Context context;
	
	public TradeImplOrder(Context context) {
		this.context = context;
	}
	
	@Override
	public void actionOrder(final IFunction function, final Activity activity, int index) {
		AccountsObject aco = UserGroup.getInstance().getACO();
		AccountVariable avr = new AccountVariable();
		// Serial and OS strings get a G: prefix; avr2 rebuilds the same shape after a reply.
		avr.sn = "G:"+ACCInfo.getInstance().getTPProdID()+CommonInfo.getSimpleSN();
		avr.os = "G:"+CommonInfo.getUserAgent();
		avr.imei = PhoneInfo.imei;
		avr.margin = CommonInfo.margin;
		
		TPLibAdapter tpLibAdapter = TPLibAdapter.getInstance((Activity) context);

		/*  下委託單選單 */
		String[] instructions = TradeUtility.getOrderMenu(activity);

		// Stays -1 if findMenu or its submenu list is null, or if no item name contains the chosen
		// label; any of these routes to the fallback below.
		int optionIndex = -1;
		String[][] submenu = null;
		final MenuItem findMenu = aco.getAccountMenuHelper().findMenuItemByName(
				instructions[index]);

		if (findMenu != null) {
			List<MenuItem> submenuItems = aco.getAccountMenuHelper()
					.findMenuItems(findMenu.menuType);
			optionIndex = -1;

			if (submenuItems != null) {
				submenu = new String[submenuItems.size()][3];

				for (int i = 0; i < submenuItems.size(); i++) {
					MenuItem _menuItem = submenuItems.get(i);

					// Only the first match is kept, e.g. items [A, B-label, C-label] with label
					// "label" give optionIndex 1.
					if (optionIndex == -1)
						if (_menuItem.itemName.contains(instructions[index]))
							optionIndex = i;

					// Columns are 0 name, 1 command code and 2 command; the whole table travels on
					// to AccountsDetail as funcList.
					submenu[i][0] = _menuItem.itemName;
					submenu[i][1] = _menuItem.itemCommandCode;
					submenu[i][2] = _menuItem.itemCommand;
				}
			}

			// Compares the enum constant's name, so the tab preference is written only for that
			// stock type.
			if (findMenu.menuStockType.name().equals("SO"))
				setTabPreference("證券", activity);
		}

		// Also reached when findMenu or submenu is null, so the code after this block can
		// dereference both.
		if (-1 == optionIndex) {
			if (activity instanceof ITradeOrder) {
				((ITradeOrder) activity).actionOrder(function, activity,index);
				return;	
			}else {
				DialogUtility.showSimpleAlertDialog(activity,
						"無可用帳號可操作功能。").show();
				return;
			}
			
		}

		// Taken from findMenu, not from the matched submenu row; the row only picks the branch and
		// funcSelectIndex.
		final String command = findMenu.itemCommand;
		final String commandCode = findMenu.itemCommandCode;

		// A command code starting with '%' opens a sub-function screen instead of a dialog;
		// nothing happens if the activity is not a TradeFunction.
		if (submenu[optionIndex][1].startsWith("%")) {

				if (activity instanceof TradeFunction) {
					((TradeFunction)activity).forwardAccountDetail("MENU_SUB_FUNCTION", 100250, submenu[optionIndex][1]);
				}
		} else {

			// Final copies so the anonymous listener can capture them.
			final int funcSelectIndex = optionIndex;
			final String[][] funcList = submenu;

			AccountDialog acctDialog = new AccountDialog(
					tpLibAdapter.TLHelper, aco, avr);

			acctDialog
					.setAccountDialogListener(new AccountDialog.AccountDialogListener() {

						@Override
						public void onSendCommand(final String commandId, String sendCommand) {
							String tmp = "";
							// Null or empty ids return before the progress dialog is shown, so
							// nothing is left to dismiss.
							if ((commandId == null) || (commandId.equals("")))
								return;

							// Drops everything up to the first ']' or, if there is none, the first
							// '}'; e.g. "[X]ABC" sends "ABC". The full commandId still goes into
							// telegramCmd.
							if (commandId.contains("]"))
								tmp = commandId
										.substring(commandId.indexOf("]") + 1);
							else if (commandId.contains("}"))
								tmp = commandId
										.substring(commandId.indexOf("}") + 1);
							else {
								tmp = commandId;
							}

							function.showProgressDialog();
							PublishTelegram pt = PublishTelegram.getInstance();
							pt.send("p", "TP_SERVER",
									ACCInfo.getInstance().getTPProdID(), tmp,
									new ICallback() {

										@Override
										public void callback(
												final TelegramData data) {
											function.dismissProgressDialog();
											// Both codes must be zero to count as success; any
											// other pair shows data.message instead.
											if ((data.peterCode == 0)
													&& (data.gatewayCode == 0)) {

												// The instance is discarded, since parseTelegram is
												// called statically.
												new TPParse();
												TPTelegramData tpData = TPParse.parseTelegram(activity,data);
												AccountVariable avr2 = new AccountVariable(
														ACCInfo.getInstance().getTPProdID(),
														ACCInfo.getInstance().getTPProdID(),
														CommonInfo.getSN(),
														CommonInfo.margin,
														PhoneInfo.imei,
														"G:"+CommonInfo.getUserAgent(),
														ACCInfo.getInstance().getTPUniqueID(),
														CommonInfo.productType == CommonInfo.VERSION_SECURITIES);
												
												// fcom pairs the code with the menu's command, while
												// telegramCmd pairs it with the id actually sent, so
												// AccountsDetail receives both forms.
												String fcom = commandCode+"="+command;
												
												AccountsDetail.Parameter p = new AccountsDetail.Parameter(fcom);
												p.isTlist = true;
												p.pageTitle = findMenu.itemName;
												p.funcSelectIndex = funcSelectIndex;
												p.funcList = funcList;
												p.telegramCmd = commandCode+"="+commandId;
												
												PassArguments pa = new PassArguments((AccountsObject)tpData.tp , avr2 , p);
												
												// The PassArguments bundle is nested under "args"
												// inside a Config bundle, beside FunctionType and
												// FunctionEvent, which name the event that
												// doFunctionEvent dispatches.
												Bundle arguments = new Bundle();
												arguments.putString("FunctionType", "EventManager");
												arguments.putString("FunctionEvent", "AccountsDetail");
												Bundle configs = new Bundle();
												configs.putBundle("args", pa.createBundle());
												arguments.putBundle("Config", configs);
												function.doFunctionEvent(arguments);
												
											} else {
												// runOnUiThread puts the alert on the UI thread,
												// whichever thread the callback runs on.
												activity.runOnUiThread(new Runnable() {
													
													@Override
													public void run() {
														DialogUtility.showSimpleAlertDialog(activity, data.message).show();
													}
												});
												
											} 
										}

										@Override
										public void callbackTimeout() {
											ToastUtility
													.showMessage(
															activity,
															CommonUtility
																	.getMessageProperties(
																			activity)
																	.getProperty(
																			"WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
											// The timeout path closes the progress dialog as well,
											// after the toast.
											function.dismissProgressDialog();
										}
									});
						}

						@Override
						public void onCommandReplaced(String oldCommand,
								String newCommand) {
							Logger.debug("MainUtility.doMenuAction()::onCommandReplaced("
									+ oldCommand + "," + newCommand + ")");
						}

						@Override
						public void onError(String errorMsg) {
							DialogUtility.showSimpleAlertDialog(activity, errorMsg).show();
						}

		});
			// Commands opening with '[' or '{' go straight to executeQueryWithKPPARAM; any other
			// command is first turned into a string by processCommand and then started with
			// subStart.
			if ((command.startsWith("[")) || (command.startsWith("{"))) {
				
				acctDialog.executeQueryWithKPPARAM(commandCode, command, null);
			}
			else {
				HashMap<String, String> datasize = new HashMap<String, String>();
				String tmp = acctDialog.processCommand(command, datasize);
							
				 acctDialog.subStart(tmp, true);
			}
		}			
	}

	/**
	 * Loads the private preference file "thi" and stores defaultTab in it under the key of the
	 * same name.
	 */
	public void setTabPreference(String defaultTab, Activity activity) {
		SharePreferenceManager manager = new SharePreferenceManager(activity);
		manager.loadPreference("thi", Context.MODE_PRIVATE);
		manager.putString("thi", defaultTab);
	}
	
	@Override
	public void doOrder(Activity activity) {
		TradeUtility.doOrder(activity);
	}

	@Override
	public String[] getOrderMenu(Context context) {
		
		return TradeUtility.getOrderMenu(context);
	}
	
	/**
	 * Builds a fresh ExecOrderHelper from the stored context on each call, unlike the other order
	 * methods, which use the adapter's helper.
	 */
	@Override
	public String[] getGOOrderStr(STKItem stkItem, String tc, String price,
			String qty) {
		
		ExecOrderHelper eh = new ExecOrderHelper(context);
		
		return eh.getGOOrderStr(stkItem, tc, price, qty);
	}

	@Override
	public boolean isSupportOrder(STKItem stkItem) {
		TPLibAdapter tp = TPLibAdapter.getInstance((Activity) context);
		return tp.getExecOrderHelper().isSupportOrder(stkItem);
	}

	/**
	 * Both order overloads use the context argument, not the field, for the adapter lookup and the
	 * order call.
	 */
	@Override
	public boolean order(final Context context, final STKItem stkItem,
			final int side, final String gogateway) {
		TPLibAdapter tp = TPLibAdapter.getInstance((Activity) context);
		return tp.getExecOrderHelper().order(context, stkItem, side, gogateway);
	}

	@Override
	public boolean order(final Context context, final STKItem stkItem,
			final int side, final String gogateway, boolean isQuickOrder) {
		TPLibAdapter tp = TPLibAdapter.getInstance((Activity) context);
		return tp.getExecOrderHelper().order(context, stkItem, side, gogateway , isQuickOrder);
	}

	@Override
	public void setPriceClickListenerByDratetoTextView(View view,
			STKItem stkItem, String tc, int side) {
		TPLibAdapter tp = TPLibAdapter.getInstance((Activity) context);
		// The view must be a DratetoTextView, or this cast throws.
		tp.getExecOrderHelper().setPriceClickListener((DratetoTextView) view, stkItem, tc, side);
	}

	@Override
	public void showAsDropDownForOrderSetup(Activity activity, View dropview) {
		// Creates a new Order_setup popup on each call and shows it as a drop-down from dropview.
		new Order_setup(activity).showAsDropDown(dropview);

	}	
}
