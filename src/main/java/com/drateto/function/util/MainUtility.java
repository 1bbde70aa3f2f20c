/*
 * Routes menu and bottom-bar item names to screen changes, trade logins and dialogs, and also
 * handles start-up tasks: the launcher shortcut query, push registration and an ongoing
 * notification. doMenuAction first offers an item to the current IFunction, then to
 * TradeImpl.change, and only then matches the name itself. A match usually fills a Bundle with
 * FunctionType "EventManager", a FunctionEvent and an optional Config, then hands it to
 * IFunction.doFunctionEvent. getShortCutData builds the same kind of Bundle for shortcut keys but
 * returns it instead of dispatching it. The three order menus share the static orderDialog field,
 * which each item click dismisses after acting. reStart fills push state and package info in
 * CommonInfo before switching to the login fragment.
 */
package com.drateto.function.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gcm.GCMRegistrar;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.BaseFragment;
import com.drateto.function.EventCenter;
import com.drateto.function.R;
import com.drateto.function.StockDetailFrameDouble;
import com.drateto.function.StockDetailFrameSingle;
import com.drateto.function.classical.ClassicalStockMainFragment;
import com.drateto.function.kernal.DratetoQueryHandler;
import com.drateto.function.object.AppInfo;
import com.drateto.loginflow.FlowManager;
import com.drateto.loginflow.TeleCharge;
import com.drateto.network.NetworkManager;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.PushConfigure;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.object.trade.ICloudGroupAssistant;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.PhoneUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static helpers; the two static dialog fields further down are the only state, and
 * they outlive single calls and activities.
 */
public class MainUtility {

	/**
	 * Runs the launcher lookup only while the stored "IsShortCutExists" value is null; once
	 * anything is stored there, this method does nothing. The lookup asks for rows titled with the
	 * app name in the favorites table of whichever provider uses the launcher READ_SETTINGS
	 * permission. If no provider matches, the authority part of the Uri becomes the text "null".
	 * The result arrives later in DratetoQueryHandler, so this method returns before anything is
	 * known about an existing shortcut.
	 */
	public static void addShortCut(Context context) {
		// 先判斷是否加入過捷徑
		if (DBUtility.loadData(context, "IsShortCutExists") == null) {
			// 查詢桌面是否已有本程式的捷徑
			Uri uri = Uri.parse("content://" +
					getAuthorityFromPermission(context, "com.android.launcher.permission.READ_SETTINGS") +
					"/favorites?notify=true");
			DratetoQueryHandler asyncQuery = new DratetoQueryHandler(context.getContentResolver(), context);
			// The token 8743 identifies this query when the DratetoQueryHandler callback fires. It
			// must match the value that handler checks.
			asyncQuery.startQuery(8743, null, uri, null, "title=?",
					new String[]{context.getString(R.string.app_name)}, "");
		}
	}

	/**
	 * Shows a prompt with two buttons and a cancel path. The positive button opens a fixed web
	 * page through ACTION_VIEW and then ends the whole process with System.exit(0). The negative
	 * button and cancelling both only close the dialog. The title comes from MSG_NOTIFICATION in
	 * the message properties, while the body and button texts are fixed in the code.
	 */
	private static void askChtLiteToSuscribe(final Activity activity) {
		// 判斷是否訂閱，如果沒有，則進入申請輔助頁面
		AlertDialog.Builder ad = new AlertDialog.Builder(activity).setTitle(CommonUtility.getMessageProperties(activity).getProperty("MSG_NOTIFICATION")).setMessage("中華HAMI PASS用戶不提供此功能，如需完整功能請點選\"立即申租\"進行開通").setPositiveButton("立即申租", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The fixed page address becomes a Uri so ACTION_VIEW can pass it to whichever
				// installed app handles that scheme.
				Uri mobileUri = Uri.parse("http://ad0100.emome.net/CHT/android.asp");
				Intent intent = new Intent(Intent.ACTION_VIEW, mobileUri);
				activity.startActivity(intent);
				// The process ends right after the launch request is queued, so nothing after this
				// line in the app runs and any unsaved state in memory is lost.
				System.exit(0);
			}
		}).setNegativeButton("暫不申租", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});
		ad.show();
	}

	/**
	 * Returns false only when the target counts as OSF and
	 * CustomStockUtilityV2.addOsfToSecFinanceGroup refuses it; in that case it also shows a toast
	 * built from ERROR_OSF_NOT_ADDABLE. Any other object type, including null, falls through both
	 * instanceof checks and returns true.
	 */
	public static boolean canAdd2CustomListGroup(Context context, Object object) {
		boolean flag = true;

		// A Fragment is checked only if it also implements ICloudGroupAssistant; a plain Fragment
		// always passes.
		if (object instanceof Fragment) {
			if (object instanceof ICloudGroupAssistant) {
				ICloudGroupAssistant iassistant = (ICloudGroupAssistant) object;
				boolean isOSF = ((ICloudGroupAssistant) object).isOverseasFuturesPage();
				boolean isWlsMode = iassistant.isWlsMode();
				boolean isSecuritiesGroup = iassistant.isSecuritiesGroup();

				// An OSF page needs the group check only when isWlsMode or isSecuritiesGroup is
				// true. An OSF page in neither mode may add without asking CustomStockUtilityV2.
				if (isOSF && (isWlsMode || isSecuritiesGroup)) {
					if (!CustomStockUtilityV2.addOsfToSecFinanceGroup(context)) {
						flag = false;
					}
				}
			}
		} else if (object instanceof STKItem) {
			boolean isOSF = false;
			STKItem stockItem = (STKItem) object;

			// marketType takes priority. When it is set, only "10" marks the item as OSF and the
			// code suffix is never examined. Only when marketType is null does a code ending in
			// "IF" or "IO" count. For example, code "ABCIO" with a null marketType is OSF, but the
			// same code with marketType "07" is not.
			if (stockItem.marketType != null) {
				if (stockItem.marketType.equals("10")) {
					isOSF = true;
				}
			} else if (stockItem.code.endsWith("IF") || stockItem.code.endsWith("IO")) {
				isOSF = true;
			}

			if (isOSF) {
				if (!CustomStockUtilityV2.addOsfToSecFinanceGroup(context)) {
					flag = false;
				}
			}
		}

		// One toast covers both refusal paths; the placeholder in the account message is filled
		// with the cloud and broker group label.
		if (!flag) {
			ToastUtility.showMessage(context, TradeImpl.accInfo.getMessage("ERROR_OSF_NOT_ADDABLE",
							"雲端/劵商自選群組"));
		}

		return flag;
	}

	/**
	 * Dispatches one menu or bottom-bar item, tried in a fixed order: the IFunction itself, then
	 * TradeImpl.change, and only if both return false does the name chain below run. The first
	 * matching branch wins, so a new name must not already be matched higher up. Most branches set
	 * FunctionType and FunctionEvent on a fresh bundle and call iFunction.doFunctionEvent. Others
	 * open dialogs, start a trade login, or pass the action to the current fragment through
	 * onActivityResult codes 101 and 102. A name that matches no branch does nothing.
	 */
	public static void doMenuAction(final Activity activity,
			final String itemName, String title, final IFunction iFunction,
			Bundle config) {
		// Declared final so the anonymous order-menu listeners below can still reach it after this
		// method has set it up.
		final Bundle bundle = new Bundle();
		// A null config is replaced so later branches can put keys into it without a null check,
		// but no Config entry is attached in that case; branches that need one attach it
		// themselves. A config supplied by the caller is attached at once.
		if (config == null) {
			config = new Bundle();
		} else {
			bundle.putBundle("Config", config);
		}

		// 嘗試讓Fragment去處理，若有不行則換行動網
		if (iFunction.doMenuAction(itemName, title, config)) {
			return;
		}

		// Trade-specific handling gets the second chance with exactly the same arguments, before
		// any generic name below is matched.
		if(TradeImpl.change.doMenuAction(activity, itemName, title, iFunction, config)){
			return;
		}

		// Menu and bottom-bar names share a branch when they open the same screen; for example,
		// MENU_I1 and BUTTOM_I1 both lead to IndexQuoteFrame.
		if(itemName.equals("MENU_I1") || itemName.equals("BUTTOM_I1")) {

			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "IndexQuoteFrame");

			iFunction.doFunctionEvent(bundle);

		} else if(itemName.equals("MENU_I2") || itemName.equals("BUTTOM_B12")) {

			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "TypeQuoteFrame");

			iFunction.doFunctionEvent(bundle);

		} else if (itemName.equals("MENU_I3")) { // 自選清單
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "FinanceListManager");

			if (config == null) {
				config = new Bundle();
			}
			// The Custom flag goes into the config before the config is attached, so the list
			// manager receives it with the event.
			config.putBoolean("Custom", true);
			bundle.putBundle("Config", config);

			iFunction.doFunctionEvent(bundle);
		} else if (itemName.equals("MENU_I4")) {// 期貨
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "FutureFrame");
			iFunction.doFunctionEvent(bundle);
		} else if (itemName.equals("MENU_I5")) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "OptionFrameList");
			iFunction.doFunctionEvent(bundle);
		} else if (itemName.equals("MENU_I6")) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "InternationalFrame");

			// Sets Internation in the working config and attaches that config, so the flag is
			// present even when the caller passed none.
			config.putBoolean("Internation", true);
			bundle.putBundle("Config", config);


			iFunction.doFunctionEvent(bundle);
		} else if (itemName.equals("MENU_I7")) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "NewsFrame");
			iFunction.doFunctionEvent(bundle);
		} else if (itemName.equals("MENU_I8")) {
		} else if (itemName.equals("MENU_I9")) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "AfterMarketInfoFrame");
			iFunction.doFunctionEvent(bundle);
		} else if (itemName.equals("MENU_I10")) {
			// 是否有常用證券帳號(只有複證才有)
			String[] password_account = null;
			// Only product type 100003 reads the stored often-used securities string from
			// preferences. The string is split on commas, and its first entry is used as the
			// broker code. For every other product password_account stays null, and the login
			// branch below is skipped. An empty stored string splits into one empty entry, which
			// fails the length check below and falls through to the order handling.
			if (CommonInfo.productType == 100003) {
				SharePreferenceManager prefMgr = new SharePreferenceManager(activity);
				prefMgr.loadPreference();
				String passwordStr = prefMgr.getString(SharePreferenceKey.OFTEN__SECURITY, "");
				password_account = passwordStr.split(",");
			}

			//判斷是否有和中華電信訂閱
			if (TeleCharge.isCHTLiteLogin() && password_account != null) {
				String[] hami = CommonUtility.getConfigProperties(activity).getProperty("SECURITIES_Code_HAMI").split(",");
				boolean isContain = false;
				for (int p = 0; p < hami.length; p++) {
					if (hami[p].equals(password_account[0])) {
						isContain = true;
						break;
					}
				}
				if (!isContain) {
					password_account[0] = null;
				}
			}
			// 複試登入
			if (CommonInfo.productType == 100003
					&& !TradeImpl.account.isOpenTrade()
					&& password_account != null && password_account[0] != null
					&& password_account[0].length() > 0) {

				// Starts a trade login for the stored code while trading is not yet open. It
				// clears disconnectTP, clears tab preferences and the trade-only config, and
				// reloads the trade config for that code. It then marks accInfo as
				// multi-securities with the code and serial number and sets FlowManager's TPPID to
				// "G:" plus the code. For example, code "X1" gives "G:X1".
				NetworkManager.getInstance().disconnectTP = false;
				TradeImpl.account.clearTabPreference(activity);
				CommonUtility.clearOnlyTradeConfigProperties();
				CommonUtility.getTradeConfigProperties(activity, password_account[0]);
				TradeImpl.accInfo.setMULTI_SECURITIES(true);
				TradeImpl.accInfo.setTPProdID(password_account[0]);
				// 設定序號給FlowManager.
				TradeImpl.accInfo.setSimpleSN(CommonInfo.getSimpleSN());
				FlowManager.getInstance().getSettings().TPPID = "G:"
						+ password_account[0];
				// 取代換選單裡面的證券商名稱
				String[] hami = CommonUtility.getConfigProperties(activity)
						.getProperty("SECURITIES_Code").split(",");
				String[] hami_name = CommonUtility.getConfigProperties(activity)
						.getProperty("SECURITIES_Name").split(",");
				// SECURITIES_Code and SECURITIES_Name must list the codes and names in the same
				// order, because the name is taken from the same index as the matching code. If
				// the code is not listed, the securities name is left as it was.
				for (int p = 0; p < hami.length; p++) {
					if (hami[p].equals(password_account[0])) {
						TradeImpl.accInfo.setSecuritiesName(hami_name[p] + "證券");
						break;
					}
				}
				// 順便連線到TP主機
				TradeImpl.login.runTPLogin(activity);

			} else {

			// When no login is started, the current fragment gets the first chance to handle the
			// order before the order menu opens.
			Fragment fragment = iFunction.getCurrentFragment();
			// 其他情況
			// 需優先由當前fragment處理交易下單
			if (fragment instanceof BaseFragment && ((BaseFragment) (fragment)).isNeedTradeOrder() && CommonInfo.isTrade && CommonInfo.productType != 100003) {
				fragment.onActivityResult(102, 0, null);
			} else if (CommonInfo.isTrade && iFunction.getCurrentFragment() instanceof ClassicalStockMainFragment && TradeImpl.account.isOpenTrade()) {
				iFunction.getCurrentFragment().onActivityResult(102, 102, null);
			} else {
				// 交易下單選單
				String title_order = CommonUtility.getMessageProperties(activity).getProperty("ORDER_DIALOG_TITLE", "下單選擇");

				// The menu entries come from TradeImpl.order. The click handler compares the
				// chosen text with message-property values, so an entry is routed by its label,
				// not its position. The voice and sales entries dial a stored number; any other
				// entry goes to actionOrder with its position.
				final String[] item_order = TradeImpl.order.getOrderMenu(activity);
				// The dialog is kept in the static field so the listener can dismiss it after a
				// tap; opening any order menu replaces the previous reference.
				orderDialog = DialogUtility.showMenuAlertDialog(activity,
						item_order, title_order, true,
						new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View arg1, final int pos, long arg3) {
								if (item_order[pos]
										.equals(CommonUtility
												.getMessageProperties(activity)
												.getProperty("ORDER_VOICE",
														"語音下單"))) {
									// 直接撥打下單電話的Action
									BehaviorUtility bu = BehaviorUtility.getInstance();
									// Only this voice path adds an entry to the BehaviorUtility
									// queue; the sales path and the other two order menus in this
									// class do not.
									bu.addToQueue("ORDER_VOICE");
									//從property裡取出電話號碼字串
									String order_tel = DBUtility.loadData(activity, "OrderTel");
									// A null number and an empty number are both treated as
									// missing, and either one shows the alert text instead of
									// dialling.
									if (order_tel != null && !order_tel.equals("")) {
										PhoneUtility.dialPhone(activity, order_tel);
									} else {
										Utility.showErrorMessage(activity, CommonUtility
												.getMessageProperties(activity).getProperty("ORDER_VOICE_ALERT_MSG", "請輸入電話號碼!!"));
									}
								} else if (item_order[pos]
										.equals(CommonUtility
												.getMessageProperties(activity)
												.getProperty("ORDER_SALES",
														"營業員電話下單"))) {
									// 直接撥打業務員下單電話的Action
									//從property裡取出電話號碼字串
									String order_tel = DBUtility.loadData(activity, "SaleTel");
									if (order_tel != null && !order_tel.equals("")) {
										PhoneUtility.dialPhone(activity, order_tel);
									} else {
										Utility.showErrorMessage(
												activity,
												CommonUtility
														.getMessageProperties(activity)
														.getProperty(
																"ORDER_SALES_ALERT_MSG",
																"請輸入電話號碼!!"));
									}
								}else {
									// Every label not matched above is passed on by its position
									// in item_order, so the order of getOrderMenu's result must
									// match what actionOrder expects.
									TradeImpl.order.actionOrder(iFunction, activity, pos);
								}
								// The dialog is closed after every choice, including the
								// error-message paths, so the menu does not stay open after a tap.
								orderDialog.dismiss();
							}
						});
				// Only this order menu sets a title description; the BUTTOM_B51 menu and the
				// ORDER_VOICE_DIALOG menu do not.
				orderDialog
						.setTitleContentDescription("MENU_I10_Title");
				orderDialog.show();
			}
		}
		} else if (itemName.equals("MENU_I12")) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "SystemSettingCustom");
			iFunction.doFunctionEvent(bundle);
		} else if (itemName.equals("MENU_I13")) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "SystemInfoFrame");
			iFunction.doFunctionEvent(bundle);
		} else if (itemName.equals("MENU_I14")) {
			// Exit asks for confirmation first. Confirming dismisses the dialog and then ends the
			// process with System.exit(0); cancelling only dismisses it. Every text comes from
			// message properties, with built-in Chinese fallbacks.
			DialogUtility.showTwoButtonAlertDialog(activity,
					android.R.drawable.ic_dialog_alert, CommonUtility
							.getMessageProperties(activity).getProperty(
									"MSG_NOTIFICATION", "訊息通知"),
					CommonUtility.getMessageProperties(activity).getProperty(
							"EXIT_APPLICATION", "請確定是否離開程式?"), CommonUtility
							.getMessageProperties(activity).getProperty(
									"CONFIRM", "確定"),
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// 徹底關閉
							System.exit(0);
						}
					}, CommonUtility.getMessageProperties(activity).getProperty(
							"CANCEL", "取消"),
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		} else if (itemName.equals("MENU_I15")) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "DecisionFrame");
			iFunction.doFunctionEvent(bundle);
		} else if (itemName.equals("MENU_I16")) {

			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "FundationInfoFrame");

			iFunction.doFunctionEvent(bundle);

		} else if (itemName.equals("MENU_I18")) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "StockOption");
			iFunction.doFunctionEvent(bundle);
		} else if (itemName.equals("MENU_I19") || itemName.equals("BUTTOM_B6")) {
			// Two names share this branch, so the menu entry and the bottom button open the same
			// setting screen.
			bundle.putString("FunctionType", "EventManager");// 決定事件類型，及呼叫何種Listener
			bundle.putString("FunctionEvent", "AlertConditionSetting");// 選擇何種事件
			iFunction.doFunctionEvent(bundle);
		} else if (itemName.equals("BUTTOM_B11")) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "Accounts");
			iFunction.doFunctionEvent(bundle);
		} else if (itemName.equals("MENU_I22")) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "FinanceInvestment");
			iFunction.doFunctionEvent(bundle);

		}


		else if (itemName.equals("MENU_I25") ) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "SmartChooseStock");
			// The caller's title is passed on under Title in the config, so the target screen
			// receives the label that was tapped.
			config.putString("Title", title);
			bundle.putBundle("Config", config);
			iFunction.doFunctionEvent(bundle);
		} else if (itemName.equals("MENU_I28") ) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "SecretiesManage");
			iFunction.doFunctionEvent(bundle);
		} else if (itemName.equals("MENU_I29") ) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "SubscriptionPrefecture");
			iFunction.doFunctionEvent(bundle);
		} else if (itemName.equals("MENU_I30")) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "PersonalMessageList");
			iFunction.doFunctionEvent(bundle);
		} else if (itemName.equals("MENU_I32") || itemName.equals("MENU_I33") || itemName.equals("MENU_I35")) {

		} else if (itemName.equals("MENU_I36")) {

			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "VideoPlatform");
			iFunction.doFunctionEvent(bundle);
		} else if (itemName.equals("MENU_I40")) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "OfficialAccount");
			iFunction.doFunctionEvent(bundle);
		} else if (itemName.equals("MENU_I201")) {// 期貨 海外市場
			// The overseas futures menu opens only when getUserAccount(3) returns an account.
			// Otherwise a toast fills the OSF_FUNCTION_DISABLE format with the OVERSEAS_FUTURES
			// text; a format containing one %s gets that text inserted there.
			if (TradeImpl.account.getUserAccount(3) != null) {
				bundle.putString("FunctionType", "EventManager");
				bundle.putString("FunctionEvent", "OverSeaMenu");

				iFunction.doFunctionEvent(bundle);
			} else {
				ToastUtility.showMessage(activity, String.format(CommonUtility.getMessageProperties(activity).getProperty("OSF_FUNCTION_DISABLE"),
										CommonUtility.getMessageProperties(activity).getProperty("OVERSEAS_FUTURES", "")));
			}
		} else if (itemName.equals("MENU_I204")) {// 選擇權 海外市場
			// Uses the same account check and the same refusal toast as the futures branch, even
			// though this branch opens the option menu.
			if (TradeImpl.account.getUserAccount(3) != null) {
				bundle.putString("FunctionType", "EventManager");
				bundle.putString("FunctionEvent", "OverSeaOptionMenu");
				iFunction.doFunctionEvent(bundle);
			} else {
				ToastUtility.showMessage(activity, String.format( CommonUtility
										.getMessageProperties(activity).getProperty("OSF_FUNCTION_DISABLE"),
										CommonUtility.getMessageProperties(activity).getProperty("OVERSEAS_FUTURES", "")));
			}
		} else if (itemName.equals("MENU_I205")) {

			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "TypeQuoteFrameStageThree");
			iFunction.doFunctionEvent(bundle);

		} else if (itemName.equals("C_MENU_1")) {
			// Opens stock detail preloaded with two fixed index items, 000001.SH and then
			// 399001.SZ, with marketType "07" and "08" respectively. isCMENU1 marks that the
			// request came from this entry.
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "StockDetail");
			config.putString("FunctionName", "上证指数");
			ArrayList<STKItem> stockSet = new ArrayList<STKItem>();
			STKItem stk1 = new STKItem();
			stk1.code = "000001.SH";
			stk1.name = "上证指数";
			stk1.marketType = "07";
			stk1.type = "ZZ";
			stockSet.add(stk1);
			STKItem stk2 = new STKItem();
			stk2.code = "399001.SZ";
			stk2.name = "深证成指";
			stk2.marketType = "08";
			stk2.type = "ZZ";
			stockSet.add(stk2);
			config.putParcelableArrayList("ItemSet", stockSet);
			config.putBoolean("isCMENU1", true);
			bundle.putBundle("Config", config);
			iFunction.doFunctionEvent(bundle);
		} else if (itemName.equals("C_MENU_3")) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "TypeQuoteFrame");
			// The TypeKey value chooses which quote list TypeQuoteFrame shows; C_MENU_5 reuses the
			// same screen with a different key.
			config.putString("TypeKey", "ChinaHot");
			config.putString("TitleName", CommonUtility.getMessageProperties(activity).getProperty("C_MENU_3"));
			bundle.putBundle("Config", config);
			iFunction.doFunctionEvent(bundle);
		} else if (itemName.equals("C_MENU_2")) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "NewsFrame");
			config.putString("TitleName", CommonUtility.getMessageProperties(activity).getProperty("C_MENU_2"));
			// NewsKey chooses the news category; C_MENU_2 and C_MENU_4 open the same frame with
			// different keys and titles.
			config.putString("NewsKey", "CHARATERISTIC");
			bundle.putBundle("Config", config);
			iFunction.doFunctionEvent(bundle);
		} else if (itemName.equals("C_MENU_4")) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "NewsFrame");
			config.putString("TitleName", CommonUtility.getMessageProperties(activity).getProperty("C_MENU_4"));
			config.putString("NewsKey", "MESSAGE");
			bundle.putBundle("Config", config);
			iFunction.doFunctionEvent(bundle);
		} else if (itemName.equals("C_MENU_5")) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "TypeQuoteFrame");
			config.putString("TypeKey", "CNMarket");
			config.putString("TitleName", CommonUtility.getMessageProperties(activity).getProperty("C_MENU_5"));
			bundle.putBundle("Config", config);
			iFunction.doFunctionEvent(bundle);
		}
		// 美股、港股、陸股
        else if (itemName.equals("MENU_I203")) {
			// US quotes open only when CommonInfo.USType is set to something other than "0". A
			// null value or "0" shows the disabled message instead of dispatching. The HK and CN
			// branches below follow the same rule with their own fields.
			if (CommonInfo.USType != null && !CommonInfo.USType.equals("0")) {
				bundle.putString("FunctionType", "EventManager");
				bundle.putString("FunctionEvent", "TypeQuoteUS");
				iFunction.doFunctionEvent(bundle);
			} else {
				DialogUtility
						.showSimpleAlertDialog(
								activity,
								CommonUtility
										.getMessageProperties(activity)
										.getProperty("US_MARKET_DISABLE",
												"很抱歉，美股報價暫不開放。")).show();
			}
		} else if (itemName.equals("MENU_I202")) {
			if (CommonInfo.HKType != null && !CommonInfo.HKType.equals("0")) {
				bundle.putString("FunctionType", "EventManager");
				bundle.putString("FunctionEvent", "TypeQuoteHK");
				iFunction.doFunctionEvent(bundle);
			} else {
				DialogUtility
						.showSimpleAlertDialog(
								activity,
								CommonUtility
										.getMessageProperties(activity)
										.getProperty("HK_MARKET_DISABLE",
												"很抱歉，港股報價暫不開放。")).show();
			}
		} else if (itemName.equals("MENU_VOTE")) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "ElecVote");
			iFunction.doFunctionEvent(bundle);
		} else if (itemName.equals("SECURITIES_CLUB")) { // 證券會員專區
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "SecArea");
			// The menu title is passed on under HeaderName rather than Title, unlike the MENU_I25
			// and stock-dog branches.
			config.putString("HeaderName", title);
			bundle.putBundle("Config", config);
			iFunction.doFunctionEvent(bundle);
		} else if(itemName.equals("WEB_AUCTION")) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "WebAuction");
			iFunction.doFunctionEvent(bundle);
		} else if (itemName.equals("MENU_I206")) {
			if (CommonInfo.CNType != null && !CommonInfo.CNType.equals("0")) {
				bundle.putString("FunctionType", "EventManager");
				bundle.putString("FunctionEvent", "TypeQuoteCN");
				iFunction.doFunctionEvent(bundle);
			} else {
				DialogUtility
						.showSimpleAlertDialog(
								activity,
								CommonUtility
										.getMessageProperties(activity)
										.getProperty("CN_MARKET_DISABLE",
												"很抱歉，陸股報價暫不開放。")).show();
			}
		} else if (itemName.equals("MENU_I37")) {

			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "ShowMode");
			iFunction.doFunctionEvent(bundle);
		} else if (itemName.equals("MENU_I38")) { // ETF功能

			bundle.putString("FunctionType", "EventManager");

			// ETF builds its own config bundle, so any config from the caller is not passed on for
			// this item.
			Bundle buttonBundle = new Bundle();
			buttonBundle.putString("MarketType", "STK4425");
			buttonBundle.putString("FunctionName", "ETF");
			bundle.putString("FunctionEvent", "FinanceListManager");
			bundle.putBundle("Config", buttonBundle);

			iFunction.doFunctionEvent(bundle);

		} else if (itemName.equals("MENU_I39")) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "CooperationAreaMenu");
			iFunction.doFunctionEvent(bundle);
		} else if (itemName.equals("MENU_I40")) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "Gubahome");
			iFunction.doFunctionEvent(bundle);
		} else if (itemName.equals("MENU_I41")) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "NewSystemSetting");
			iFunction.doFunctionEvent(bundle);
		} else if (itemName.equals("MENU_I42")) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "Promotion_area");
			iFunction.doFunctionEvent(bundle);
		} else if (itemName.equals("MENU_I87")) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "SmartHomePage");
			iFunction.doFunctionEvent(bundle);
		}

		else if (itemName.equals("MENU_I206")) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "TypeQuoteCN");
			iFunction.doFunctionEvent(bundle);
		} else if (itemName.equals("MENU_STOCKDOG")) {
			// StockDog
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "StockDog");

			// 帶入參數
			config.putString("Title", title);
			// The stock-dog screen receives the title and a fixed code, STOCK_DOG, in the caller's
			// config.
			config.putString("Code", "STOCK_DOG");
			bundle.putBundle("Config", config);

			iFunction.doFunctionEvent(bundle);
        } else if (itemName.equalsIgnoreCase("BUTTOM_B201")) { // 期貨 海外市場
            if (TradeImpl.account.getUserAccount(3) != null) {
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "OverSeaMenu");
                iFunction.doFunctionEvent(bundle);
            } else {
				ToastUtility.showMessage(activity,
						String.format(CommonUtility.getMessageProperties(activity).getProperty("OSF_FUNCTION_DISABLE"),
										CommonUtility.getMessageProperties(activity).getProperty("OVERSEAS_FUTURES", "")));
            }
        } else if (itemName.equals("BUTTOM_B1")) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "Menu");
			iFunction.doFunctionEvent(bundle);
		} else if (itemName.equals("BUTTOM_B2")) {
			// In showMode 3 with more than one back-stack entry, the stack is popped back to and
			// including the entry named "Menu" before the custom list opens, and Back is set to
			// false. The cast requires the activity to be an AppCompatActivity.
			Bundle config_ = new Bundle();
			if (CommonInfo.showMode == 3) {
				FragmentActivity fragmentActivity = (AppCompatActivity) activity;
				int backcount = fragmentActivity.getSupportFragmentManager()
						.getBackStackEntryCount();
				// With one entry or none, nothing is popped; for example, a stack holding only the
				// first screen stays as it is.
				if (backcount > 1) {
					fragmentActivity.getSupportFragmentManager()
							.popBackStackImmediate("Menu",
									FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
				config_.putBoolean("Back", false);
			}
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "FinanceListManager");

			config_.putBoolean("Custom", true);
			bundle.putBundle("Config", config_);
			iFunction.doFunctionEvent(bundle);
		} else if (itemName.equals("BUTTOM_B3")) {
			// Applies the same showMode 3 back-stack trim as BUTTOM_B2, then opens
			// InternationalFrame with the Internation flag set.
			if (CommonInfo.showMode == 3) {
				Bundle config_ = new Bundle();
				FragmentActivity fragmentActivity = (AppCompatActivity) activity;
				int backcount = fragmentActivity.getSupportFragmentManager()
						.getBackStackEntryCount();
				if (backcount > 1) {
					fragmentActivity.getSupportFragmentManager()
							.popBackStackImmediate("Menu",
									FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
				config_.putBoolean("Back", false);
				bundle.putBundle("Config", config_);
			}

			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "InternationalFrame");

			Bundle config_1 = new Bundle();
			config_1.putBoolean("Internation", true);
			bundle.putBundle("Config", config_1);
			iFunction.doFunctionEvent(bundle);
		} else if (itemName.equals("BUTTOM_B4")) {

			// Adding to a custom list is first checked by canAdd2CustomListGroup, which shows its
			// own toast when it refuses. On a fragment whose simple class name is "Menu", the add
			// dialog opens with the 0.55f argument. Elsewhere, a BaseFragment that asks for it
			// gets request 101 with result 101. Any other fragment gets the add dialog without the
			// extra argument.
			Fragment fragment_ = iFunction.getCurrentFragment();

			if(!canAdd2CustomListGroup(activity, fragment_)) {
				return;
			}

			// 判斷當前fragment的Name
			if (fragment_.getClass().getSimpleName().equals("Menu")) {
				AddCustomDialogUtility.setOnListener(activity,
						new AddCustomDialogUtility.AddCustomInteface() {
							@Override
							public void changeToAddCustomList(
									ArrayList<STKItem> items) {
								// The dialog's callback turns the picked items into an
								// AddCustomList event, and its progress hooks show and hide the
								// IFunction's progress dialog.
								Bundle bundle = new Bundle();
								bundle.putString("FunctionType", "EventManager");
								bundle.putString("FunctionEvent", "AddCustomList");

								Bundle config = new Bundle();
								config.putParcelableArrayList("ItemSet", items);
								bundle.putBundle("Config", config);

								iFunction.doFunctionEvent(bundle);
							}

							@Override
							public void dismissProgressBar() {
								iFunction.dismissProgressDialog();
							}

							@Override
							public void showProgressBar() {
								iFunction.showProgressDialog();
							}
						},
						0.55f);
			} else {

				// Screens that report isNeedChangeAddStockPage handle adding by themselves through
				// onActivityResult instead of through the shared dialog.
				if (fragment_ instanceof BaseFragment
						&& ((BaseFragment) fragment_).isNeedChangeAddStockPage()) {
					fragment_.onActivityResult(101, 101, null);
				} else {
					AddCustomDialogUtility.setOnListener(activity,
							new AddCustomDialogUtility.AddCustomInteface() {
								@Override
								public void changeToAddCustomList(
										ArrayList<STKItem> items) {
									Bundle bundle = new Bundle();
									bundle.putString("FunctionType",
											"EventManager");
									bundle.putString("FunctionEvent",
											"AddCustomList");

									Bundle config = new Bundle();
									config.putParcelableArrayList("ItemSet",
											items);
									bundle.putBundle("Config", config);

									iFunction.doFunctionEvent(bundle);
								}

								@Override
								public void dismissProgressBar() {
									iFunction.dismissProgressDialog();
								}

								@Override
								public void showProgressBar() {
									iFunction.showProgressDialog();
								}
							});
				}
			}

		} else if (itemName.equals("BUTTOM_B51")
				|| itemName.equals("BUTTOM_B52")) {
			// 是否有常用證券帳號(只有複證才有)
			String[] password_account = null;
			if (CommonInfo.productType == 100003) {
				SharePreferenceManager prefMgr = new SharePreferenceManager(activity);
				prefMgr.loadPreference();
				String passwordStr = prefMgr.getString(SharePreferenceKey.OFTEN__SECURITY, "");
				password_account = passwordStr.split(",");
			}

			//判斷是否有和中華電信訂閱
			if (TeleCharge.isCHTLiteLogin() && password_account != null) {
				String[] hami = CommonUtility.getConfigProperties(activity).getProperty("SECURITIES_Code_HAMI").split(",");
				boolean isContain = false;
				for (int p = 0; p < hami.length; p++) {
					if (hami[p].equals(password_account[0])) {
						isContain = true;
						break;
					}
				}
				if (!isContain) {
					password_account[0] = null;
				}
			}
			// 複試登入
			if (CommonInfo.productType == 100003
					&& !TradeImpl.account.isOpenTrade()
					&& password_account != null) {
				// A missing or empty first code skips the login and falls through to the fragment
				// checks and the order menu below.
				if (password_account[0] == null
						|| password_account[0].length() <= 0) {
				} else {
					NetworkManager.getInstance().disconnectTP = false;
					TradeImpl.account.clearTabPreference(activity);
					CommonUtility.clearOnlyTradeConfigProperties();
					CommonUtility.getTradeConfigProperties(activity,
							password_account[0]);
					TradeImpl.accInfo.setMULTI_SECURITIES(true);
					TradeImpl.accInfo.setTPProdID(password_account[0]);
					// 設定序號給FlowManager.
					TradeImpl.accInfo.setSimpleSN(CommonInfo.getSimpleSN());
					FlowManager.getInstance().getSettings().TPPID = "G:"
							+ password_account[0];

					// 取代換選單裡面的證券商名稱
					String[] hami = CommonUtility.getConfigProperties(activity)
							.getProperty("SECURITIES_Code").split(",");
					String[] hami_name = CommonUtility
							.getConfigProperties(activity)
							.getProperty("SECURITIES_Name").split(",");
					for (int p = 0; p < hami.length; p++) {
						if (hami[p].equals(password_account[0])) {
							TradeImpl.accInfo
									.setSecuritiesName(hami_name[p] + "證券");
							break;
						}
					}
					// 順便連線到TP主機
					TradeImpl.login.runTPLogin(activity);
					// Returning here skips the order menu, so on this path the login takes the
					// place of the order action for this tap.
					return;
				}
			}

			Fragment fragment = iFunction.getCurrentFragment();
			// 其他情況
			// 需優先由當前fragment處理交易下單
			if (fragment instanceof BaseFragment && ((BaseFragment) (fragment)).isNeedTradeOrder() && CommonInfo.isTrade && CommonInfo.productType != 100003) {
				fragment.onActivityResult(102, 0, null);
			} else if (CommonInfo.isTrade
					&& (iFunction.getCurrentFragment() instanceof StockDetailFrameSingle
					|| iFunction.getCurrentFragment() instanceof StockDetailFrameDouble)
					&& TradeImpl.account.isOpenTrade()) {
				// Stock detail screens with trading open get request 102 with result 0, the same
				// as BaseFragments that ask for trade orders.
				fragment.onActivityResult(102, 0, null);
			} else if (CommonInfo.isTrade && iFunction.getCurrentFragment() instanceof ClassicalStockMainFragment && TradeImpl.account.isOpenTrade()) {
				iFunction.getCurrentFragment().onActivityResult(102, 102, null);
			} else {

			// 交易下單選單
			String title_order = CommonUtility.getMessageProperties(activity).getProperty("ORDER_DIALOG_TITLE", "下單選擇");
			// The handlers below match the chosen label against message properties in order, and
			// the first equal label wins.
			final String[] item_order = TradeImpl.order.getOrderMenu(activity);
			orderDialog = DialogUtility.showMenuAlertDialog(activity, item_order, title_order, true,
					new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View arg1, final int pos, long arg3) {
							if (item_order[pos].equals(CommonUtility
									.getMessageProperties(activity)
									.getProperty("ORDER_VOICE", "語音下單"))) {

								//從property裡取出電話號碼字串
								String order_tel = DBUtility.loadData(activity, "OrderTel");
								if (order_tel != null && !order_tel.equals("")) {
									// 直接撥打下單電話的Action
									PhoneUtility.dialPhone(activity, order_tel);
								} else {
									Utility.showErrorMessage(activity, CommonUtility.getMessageProperties(activity).getProperty("ORDER_VOICE_ALERT_MSG", "請輸入電話號碼!!"));
								}
							} else if (item_order[pos].equals(CommonUtility.getMessageProperties(activity).getProperty("ORDER_SALES", "營業員電話下單"))) {
								// 直接撥打業務員下單電話的Action
								//從property裡取出電話號碼字串
								String order_tel = DBUtility.loadData(activity, "SaleTel");
								if (order_tel != null && !order_tel.equals("")) {
									// 直接撥打下單電話的Action
									PhoneUtility.dialPhone(activity, order_tel);
								} else {
									Utility.showErrorMessage(activity, CommonUtility.getMessageProperties(activity).getProperty("ORDER_SALES_ALERT_MSG", "請輸入電話號碼!!"));
								}
							} else if(item_order[pos].equals(CommonUtility.getMessageProperties(activity).getProperty("SO_ORDER"))) {
								// Category 0 of the account list gates SO and odd-lot orders, 1
								// gates the futures and option orders, 2 gates GO, and 3 gates
								// both overseas entries. When the count is zero,
								// NO_ACCOUNT_ERROR_MESSAGE is shown instead of the order screen.
								if(TradeImpl.account.getTotalAccountListSize(0) > 0) {
									Bundle bundle = new Bundle();
									bundle.putString("FunctionType", "EventManager");
									bundle.putString("FunctionEvent", "SO_Order");

									iFunction.doFunctionEvent(bundle);
								} else {
									Utility.showErrorMessage(activity, TradeImpl.accInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
								}
							} else if(item_order[pos].equals(CommonUtility.getMessageProperties(activity).getProperty("ODDLOT_ORDER"))) {
								if(TradeImpl.account.getTotalAccountListSize(0) > 0) {
									Bundle bundle = new Bundle();
									bundle.putString("FunctionType", "EventManager");
									bundle.putString("FunctionEvent", "ODDLOT_Order");

									iFunction.doFunctionEvent(bundle);
								} else {
									Utility.showErrorMessage(activity, TradeImpl.accInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
								}
							} else if(item_order[pos].equals(CommonUtility.getMessageProperties(activity).getProperty("FO_ORDER_FUTURE"))) {
								if(TradeImpl.account.getTotalAccountListSize(1) > 0) {
									Bundle bundle = new Bundle();
									bundle.putString("FunctionType", "EventManager");
									bundle.putString("FunctionEvent", "FO_Order_Future");

									iFunction.doFunctionEvent(bundle);
								} else {
									Utility.showErrorMessage(activity, TradeImpl.accInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
								}
							} else if(item_order[pos].equals(CommonUtility.getMessageProperties(activity).getProperty("FO_ORDER_OPTION"))) {
								if(TradeImpl.account.getTotalAccountListSize(1) > 0) {
									Bundle bundle = new Bundle();
									bundle.putString("FunctionType", "EventManager");
									bundle.putString("FunctionEvent", "FO_Order_Option");

									iFunction.doFunctionEvent(bundle);
								} else {
									Utility.showErrorMessage(activity, TradeImpl.accInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
								}
							} else if(item_order[pos].equals(CommonUtility.getMessageProperties(activity).getProperty("FO_ORDER_STOP"))) {
								if(TradeImpl.account.getTotalAccountListSize(1) > 0) {
									Bundle bundle = new Bundle();
									bundle.putString("FunctionType", "EventManager");
									bundle.putString("FunctionEvent", "FO_Order_Stop");

									iFunction.doFunctionEvent(bundle);
								} else {
									Utility.showErrorMessage(activity, TradeImpl.accInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
								}
							} else if(item_order[pos].equals(CommonUtility.getMessageProperties(activity).getProperty("FO_ORDER_TOUCH"))) {
								if(TradeImpl.account.getTotalAccountListSize(1) > 0) {
									Bundle bundle = new Bundle();
									bundle.putString("FunctionType", "EventManager");
									bundle.putString("FunctionEvent", "FO_Order_Touch");

									iFunction.doFunctionEvent(bundle);
								} else {
									Utility.showErrorMessage(activity, TradeImpl.accInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
								}
							} else if(item_order[pos].equals(CommonUtility.getMessageProperties(activity).getProperty("GO_ORDER"))) {
								if(TradeImpl.account.getTotalAccountListSize(2) > 0) {
									Bundle bundle = new Bundle();
									bundle.putString("FunctionType", "EventManager");
									bundle.putString("FunctionEvent", "GO_Order");

									iFunction.doFunctionEvent(bundle);
								} else {
									Utility.showErrorMessage(activity, TradeImpl.accInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
								}
							} else if(item_order[pos].equals(CommonUtility.getMessageProperties(activity).getProperty("OVERSEAS_FUTURES_NAME") + "下單")) {
								if(TradeImpl.account.getTotalAccountListSize(3) > 0) {
									Bundle bundle = new Bundle();
									bundle.putString("FunctionType", "EventManager");
									// isUsingOrderScreenV2 chooses between EO_Order_Future and
									// EO_Order for the same menu entry.
									if(CommonInfo.isUsingOrderScreenV2) {
										bundle.putString("FunctionEvent", "EO_Order_Future");
									} else {
										bundle.putString("FunctionEvent", "EO_Order");
									}

									iFunction.doFunctionEvent(bundle);
								} else {
									Utility.showErrorMessage(activity, TradeImpl.accInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
								}
							} else if(item_order[pos].equals(CommonUtility.getMessageProperties(activity).getProperty("OVERSEAS_OPTION_NAME") + "下單")) {
								if(TradeImpl.account.getTotalAccountListSize(3) > 0) {
									// This entry writes FunctionType and FunctionEvent onto the
									// method's outer bundle instead of a fresh one, so that bundle
									// carries the event.
									bundle.putString("FunctionType", "EventManager");
									bundle.putString("FunctionEvent", "EO_Order_Option");

									iFunction.doFunctionEvent(bundle);
								} else {
									Utility.showErrorMessage(activity, TradeImpl.accInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
								}
							} else if(item_order[pos].equals(CommonUtility.getMessageProperties(activity).getProperty("FO_ORDER_TOUCH_FUTURES"))) {
								if(TradeImpl.account.getTotalAccountListSize(1) > 0) {
									Bundle bundle = new Bundle();
									bundle.putString("FunctionType", "EventManager");
									bundle.putString("FunctionEvent", "FO_Order_Touch_Futures");

									iFunction.doFunctionEvent(bundle);
								} else {
									Utility.showErrorMessage(activity, TradeImpl.accInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
								}
							} else if(item_order[pos].equals(CommonUtility.getMessageProperties(activity).getProperty("FO_ORDER_TOUCH_OPTION"))) {
								if(TradeImpl.account.getTotalAccountListSize(1) > 0) {
									Bundle bundle = new Bundle();
									bundle.putString("FunctionType", "EventManager");
									bundle.putString("FunctionEvent", "FO_Order_Touch_Option");

									iFunction.doFunctionEvent(bundle);
								} else {
									Utility.showErrorMessage(activity, TradeImpl.accInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
								}
							} else if(item_order[pos].equals(CommonUtility.getMessageProperties(activity).getProperty("FBS_WEBACUTION"))) {
								// Web auction opens without any account check, and its HeaderName
								// goes directly on the outer bundle, not inside a Config bundle.
								bundle.putString("FunctionType", "EventManager");
								bundle.putString("FunctionEvent", "WebAuction");
								bundle.putString("HeaderName", "有價證券競拍");
								iFunction.doFunctionEvent(bundle);
							} else {
								// Entries that match none of the labels above are passed on by
								// position, the same as in the other order menus.
								TradeImpl.order.actionOrder(iFunction, activity, pos);
							}

							orderDialog.dismiss();
						}
					});

			orderDialog.show();
		}
		} else if (itemName.equals("BUTTOM_CHANNEL_SMARTORDER")) {
			// Forwards the item to TradeImpl.change again; reaching this branch means its first
			// call above returned false for this name.
			TradeImpl.change.doMenuAction(activity, itemName, title, iFunction, config);
		} else if (itemName.equals("ORDER_VOICE_DIALOG")) {
			// 交易下單選單
			String title_order = CommonUtility.getMessageProperties(activity).getProperty("ORDER_DIALOG_TITLE", "下單選擇");
			// Shows the order menu directly, with no login attempt and no fragment checks. Its
			// handlers match the BUTTOM_B51 menu except that it has no web auction entry.
			final String[] item_order = TradeImpl.order.getOrderMenu(activity);
			orderDialog = DialogUtility.showMenuAlertDialog(activity, item_order, title_order, true,
					new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View arg1, final int pos, long arg3) {
							if (item_order[pos].equals(CommonUtility
									.getMessageProperties(activity)
									.getProperty("ORDER_VOICE", "語音下單"))) {

								//從property裡取出電話號碼字串
								String order_tel = DBUtility.loadData(activity, "OrderTel");
								if (order_tel != null && !order_tel.equals("")) {
									// 直接撥打下單電話的Action
									PhoneUtility.dialPhone(activity, order_tel);
								} else {
									Utility.showErrorMessage(activity, CommonUtility.getMessageProperties(activity).getProperty("ORDER_VOICE_ALERT_MSG", "請輸入電話號碼!!"));
								}
							} else if (item_order[pos].equals(CommonUtility.getMessageProperties(activity).getProperty("ORDER_SALES", "營業員電話下單"))) {
								// 直接撥打業務員下單電話的Action
								//從property裡取出電話號碼字串
								String order_tel = DBUtility.loadData(activity, "SaleTel");
								if (order_tel != null && !order_tel.equals("")) {
									// 直接撥打下單電話的Action
									PhoneUtility.dialPhone(activity, order_tel);
								} else {
									Utility.showErrorMessage(activity, CommonUtility.getMessageProperties(activity).getProperty("ORDER_SALES_ALERT_MSG", "請輸入電話號碼!!"));
								}
							} else if(item_order[pos].equals(CommonUtility.getMessageProperties(activity).getProperty("SO_ORDER"))) {
								if(TradeImpl.account.getTotalAccountListSize(0) > 0) {
									Bundle bundle = new Bundle();
									bundle.putString("FunctionType", "EventManager");
									bundle.putString("FunctionEvent", "SO_Order");

									iFunction.doFunctionEvent(bundle);
								} else {
									Utility.showErrorMessage(activity, TradeImpl.accInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
								}
							} else if(item_order[pos].equals(CommonUtility.getMessageProperties(activity).getProperty("ODDLOT_ORDER"))) {
								if(TradeImpl.account.getTotalAccountListSize(0) > 0) {
									Bundle bundle = new Bundle();
									bundle.putString("FunctionType", "EventManager");
									bundle.putString("FunctionEvent", "ODDLOT_Order");

									iFunction.doFunctionEvent(bundle);
								} else {
									Utility.showErrorMessage(activity, TradeImpl.accInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
								}
							} else if(item_order[pos].equals(CommonUtility.getMessageProperties(activity).getProperty("FO_ORDER_FUTURE"))) {
								if(TradeImpl.account.getTotalAccountListSize(1) > 0) {
									Bundle bundle = new Bundle();
									bundle.putString("FunctionType", "EventManager");
									bundle.putString("FunctionEvent", "FO_Order_Future");

									iFunction.doFunctionEvent(bundle);
								} else {
									Utility.showErrorMessage(activity, TradeImpl.accInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
								}
							} else if(item_order[pos].equals(CommonUtility.getMessageProperties(activity).getProperty("FO_ORDER_OPTION"))) {
								if(TradeImpl.account.getTotalAccountListSize(1) > 0) {
									Bundle bundle = new Bundle();
									bundle.putString("FunctionType", "EventManager");
									bundle.putString("FunctionEvent", "FO_Order_Option");

									iFunction.doFunctionEvent(bundle);
								} else {
									Utility.showErrorMessage(activity, TradeImpl.accInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
								}
							} else if(item_order[pos].equals(CommonUtility.getMessageProperties(activity).getProperty("FO_ORDER_STOP"))) {
								if(TradeImpl.account.getTotalAccountListSize(1) > 0) {
									Bundle bundle = new Bundle();
									bundle.putString("FunctionType", "EventManager");
									bundle.putString("FunctionEvent", "FO_Order_Stop");

									iFunction.doFunctionEvent(bundle);
								} else {
									Utility.showErrorMessage(activity, TradeImpl.accInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
								}
							} else if(item_order[pos].equals(CommonUtility.getMessageProperties(activity).getProperty("FO_ORDER_TOUCH"))) {
								if(TradeImpl.account.getTotalAccountListSize(1) > 0) {
									Bundle bundle = new Bundle();
									bundle.putString("FunctionType", "EventManager");
									bundle.putString("FunctionEvent", "FO_Order_Touch");

									iFunction.doFunctionEvent(bundle);
								} else {
									Utility.showErrorMessage(activity, TradeImpl.accInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
								}
							} else if(item_order[pos].equals(CommonUtility.getMessageProperties(activity).getProperty("GO_ORDER"))) {
								if(TradeImpl.account.getTotalAccountListSize(2) > 0) {
									Bundle bundle = new Bundle();
									bundle.putString("FunctionType", "EventManager");
									bundle.putString("FunctionEvent", "GO_Order");

									iFunction.doFunctionEvent(bundle);
								} else {
									Utility.showErrorMessage(activity, TradeImpl.accInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
								}
							} else if(item_order[pos].equals(CommonUtility.getMessageProperties(activity).getProperty("OVERSEAS_FUTURES_NAME") + "下單")) {
								if(TradeImpl.account.getTotalAccountListSize(3) > 0) {
									Bundle bundle = new Bundle();
									bundle.putString("FunctionType", "EventManager");
									if(CommonInfo.isUsingOrderScreenV2) {
										bundle.putString("FunctionEvent", "EO_Order_Future");
									} else {
										bundle.putString("FunctionEvent", "EO_Order");
									}

									iFunction.doFunctionEvent(bundle);
								} else {
									Utility.showErrorMessage(activity, TradeImpl.accInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
								}
							} else if(item_order[pos].equals(CommonUtility.getMessageProperties(activity).getProperty("OVERSEAS_OPTION_NAME") + "下單")) {
								if(TradeImpl.account.getTotalAccountListSize(3) > 0) {
									bundle.putString("FunctionType", "EventManager");
									bundle.putString("FunctionEvent", "EO_Order_Option");

									iFunction.doFunctionEvent(bundle);
								} else {
									Utility.showErrorMessage(activity, TradeImpl.accInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
								}
							} else if(item_order[pos].equals(CommonUtility.getMessageProperties(activity).getProperty("FO_ORDER_TOUCH_FUTURES"))) {
								if(TradeImpl.account.getTotalAccountListSize(1) > 0) {
									Bundle bundle = new Bundle();
									bundle.putString("FunctionType", "EventManager");
									bundle.putString("FunctionEvent", "FO_Order_Touch_Futures");

									iFunction.doFunctionEvent(bundle);
								} else {
									Utility.showErrorMessage(activity, TradeImpl.accInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
								}
							} else if(item_order[pos].equals(CommonUtility.getMessageProperties(activity).getProperty("FO_ORDER_TOUCH_OPTION"))) {
								if(TradeImpl.account.getTotalAccountListSize(1) > 0) {
									Bundle bundle = new Bundle();
									bundle.putString("FunctionType", "EventManager");
									bundle.putString("FunctionEvent", "FO_Order_Touch_Option");

									iFunction.doFunctionEvent(bundle);
								} else {
									Utility.showErrorMessage(activity, TradeImpl.accInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
								}
							} else {
								// Unmatched labels again fall back to actionOrder with the tapped
								// position.
								TradeImpl.order.actionOrder(iFunction, activity, pos);
							}

							orderDialog.dismiss();
						}
					});

			orderDialog.show();
		}
	}

	private static DratetoDialog mDialog;
	/**
	 * Holds the most recently shown order menu so the click listener can dismiss it. All three
	 * order menus share it, so opening one overwrites the reference to the one before.
	 */
	private static DratetoDialog orderDialog;

	/**
	 * Posts the dialog to the activity's UI thread, so code running on a background thread can
	 * call this.
	 */
	private static void showSimpleAlertDialog(final Activity activity,
			final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogUtility.showSimpleAlertDialog(activity, message).show();
			}
		});
	}

	/**
	 * Scans the content providers of installed packages and returns the authority of the first one
	 * whose read or write permission equals the given permission. For each provider, the read
	 * permission is tested before the write permission. Returns null for a null permission or when
	 * nothing matches. The answer depends on the order in which PackageManager lists packages.
	 */
	private static String getAuthorityFromPermission(Context context,
			String permission) {
		if (permission == null)
			return null;
		List<PackageInfo> packInfos = context
				.getPackageManager().getInstalledPackages(8);
		if (packInfos != null) {
			for (PackageInfo info : packInfos) {
				ProviderInfo[] providers = info.providers;
				// Packages with no providers, and null provider entries, are skipped rather than
				// ending the scan.
				if (providers != null) {
					for (ProviderInfo provider : providers) {
						if (provider != null) {
							if (permission.equals(provider.readPermission)) {
								return provider.authority;
							}
							if (permission.equals(provider.writePermission))
								return provider.authority;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Builds the event bundle for a shortcut key without dispatching it. GID_ keys store the group
	 * ID and open the custom list. STK_ keys open stock detail on one item that has only its code
	 * set. Other keys follow doMenuAction's names. The config is attached under Config at the end,
	 * so an unknown key returns a bundle holding only that Config entry.
	 */
	public static Bundle getShortCutData(Activity activity, String key, Bundle config) {
		Bundle bundle = new Bundle();
		if (key.startsWith("GID_")) {
			// Uses the text after the first underscore and drops anything after a second one. For
			// example, "GID_5_x" stores "5" under a key made from prodID and uniqueID.
			String ID = key.split("_")[1];
			DBUtility.saveData(activity, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, ID);
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "FinanceListManager");

			if (config == null) {
				config = new Bundle();
			}
			config.putBoolean("Custom", true);
			bundle.putBundle("Config", config);
		} else if (key.startsWith("STK_")) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "StockDetail");

			// Position 0 selects the single item placed in the list.
			int position = 0;
			ArrayList<STKItem> items = new ArrayList<STKItem>();
			STKItem item = new STKItem();
			// The limit of 3 keeps any tail after the second underscore together, but only the
			// middle part is used. For example, "STK_ABC_x_y" splits into "STK", "ABC" and "x_y",
			// so the code is "ABC".
			item.code = key.split("_", 3)[1];
			items.add(item);
			config.putParcelableArrayList("ItemSet", items);
			config.putInt("ItemPosition", position);
			bundle.putBundle("Config", config);
		} else if (key.equals("MENU_I1")) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "IndexQuoteFrame");
		} else if (key.equals("MENU_I2")) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "TypeQuoteFrame");
		} else if (key.equals("MENU_I3")) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "FinanceListManager");

			if (config == null) {
				config = new Bundle();
			}
			config.putBoolean("Custom", true);
			bundle.putBundle("Config", config);
		} else if (key.equals("MENU_I4")) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "FutureFrame");
		} else if (key.equals("MENU_I5")) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "OptionFrameList");
		} else if (key.equals("MENU_I6")) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "InternationalFrame");

			if (config == null) {
				config = new Bundle();
			}
			config.putBoolean("Internation", true);
			bundle.putBundle("Config", config);
		} else if (key.equals("MENU_I7")) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "NewsFrame");
		} else if (key.equals("MENU_I9")) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "AfterMarketInfoFrame");
		} else if (key.equals("MENU_I25")) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "SmartChooseStock");
		} else if (key.equals("MENU_I15")) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "DecisionFrame");
		} else if (key.equals("MENU_I30")) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "PersonalMessageList");
		} else if (key.equals("MENU_I18")) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "StockOption");
		} else if (key.equals("MENU_I19")) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "AlertConditionSetting");
		} else if (key.equals("MENU_I12")) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "SystemSettingCustom");
		} else if (key.equals("MENU_I13")) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "SystemInfoFrame");
		} else if (key.equals("MENU_I14")) {
			// MENU_I14 shows the exit dialog as a side effect and leaves FunctionType and
			// FunctionEvent unset in the returned bundle.
			DialogUtility.showTwoButtonAlertDialog(activity,
					android.R.drawable.ic_dialog_alert, CommonUtility
							.getMessageProperties(activity).getProperty(
									"MSG_NOTIFICATION", "訊息通知"),
					CommonUtility.getMessageProperties(activity).getProperty(
							"EXIT_APPLICATION", "請確定是否離開程式?"), CommonUtility
							.getMessageProperties(activity).getProperty(
									"CONFIRM", "確定"),
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							System.exit(0);
						}
					}, CommonUtility.getMessageProperties(activity).getProperty(
							"CANCEL", "取消"),
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		} else if (key.equals("MENU_I201")) {
			// Unlike doMenuAction, the shortcut path for the overseas menu does not check
			// getUserAccount(3) first.
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "OverSeaMenu");
		} else if (key.equals("MENU_I16")) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "FundationInfoFrame");
		} else if (key.equals("MENU_I22")) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "FinanceInvestment");
		} else if (key.equals("MENU_I204")) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "OverSeaOptionMenu");
		} else if (key.equals("MENU_I205")) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "TypeQuoteFrameStageThree");
		} else if (key.equals("C_MENU_1")) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "StockDetail");
			config.putString("FunctionName", "上证指数");
			ArrayList<STKItem> stockSet = new ArrayList<STKItem>();
			STKItem stk1 = new STKItem();
			stk1.code = "000001.SH";
			stk1.name = "上证指数";
			stk1.marketType = "07";
			stk1.type = "ZZ";
			stockSet.add(stk1);
			STKItem stk2 = new STKItem();
			stk2.code = "399001.SZ";
			stk2.name = "深证成指";
			stk2.marketType = "08";
			stk2.type = "ZZ";
			stockSet.add(stk2);
			config.putParcelableArrayList("ItemSet", stockSet);
		} else if (key.equals("C_MENU_3")) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "TypeQuoteFrame");
			config.putString("TypeKey", "ChinaHot");
			config.putString("TitleName", CommonUtility.getMessageProperties(activity).getProperty("C_MENU_3"));
		} else if (key.equals("C_MENU_2")) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "NewsFrame");
			config.putString("TitleName", CommonUtility.getMessageProperties(activity).getProperty("C_MENU_2"));
			config.putString("NewsKey", "CHARATERISTIC");
		} else if (key.equals("C_MENU_4")) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "NewsFrame");
			config.putString("TitleName", CommonUtility.getMessageProperties(activity).getProperty("C_MENU_4"));
			config.putString("NewsKey", "MESSAGE");
		} else if (key.equals("C_MENU_5")) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "TypeQuoteFrame");
			config.putString("TypeKey", "CNMarket");
			config.putString("TitleName", CommonUtility.getMessageProperties(activity).getProperty("C_MENU_5"));
		} else if (key.equals("MENU_VOTE")) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "ElecVote");
		} else if(key.equals("WEB_AUCTION")) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "WebAuction");
		} else if (key.equals("MENU_I38")) {
			bundle.putString("FunctionType", "EventManager");
			// The caller's config is replaced with one that holds only the ETF market settings,
			// and the final putBundle attaches that replacement.
			config = new Bundle();
			config.putString("MarketType", "STK4425");
			config.putString("FunctionName", "ETF");
			bundle.putString("FunctionEvent", "FinanceListManager");
		} else if (key.equals("MENU_I40")) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "Gubahome");
		} else if (key.equals("MENU_I41")) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "NewSystemSetting");
		} else if (key.equals("MENU_I87")) {
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "SmartHomePage");
		}
		// Runs for every key, so the bundle always has a Config entry, which is null when no
		// config was passed and the branch created none.
		bundle.putBundle("Config", config);
		return bundle;
	}

	/**
	 * Resets process-wide state and returns to the login flow. It decides offline push, registers
	 * GCM when push is on, and copies the package name and version into CommonInfo. It then puts
	 * the login manager fragment into content_frame with Back false and the ConnetServer event.
	 */
	public static void reStart(FragmentActivity activity) {
		String uniqueId = activity.getString(R.string.unique_id);
		// The listed unique_id values always turn offline push off and never register GCM,
		// whatever the stored setting says.
		if(uniqueId.equals("FE1") || uniqueId.equals("FEA") || uniqueId.equals("QMA") || uniqueId.equals("FED") || uniqueId.equals("TCC")) {
			PushConfigure.getInstance().setOfflinePushStatus(false);
		} else {
			// For every other unique_id, push starts as on, and only a stored "false" turns it
			// off; a missing value keeps it on.
			PushConfigure.getInstance().setOfflinePushStatus(true);  // 是否開啟OFFLINE 推播服務
			//設定離線推播與否
			String isPushOffline = DBUtility.loadData(activity, "offlinePushStatus");
			if (isPushOffline != null && isPushOffline.equals("false")) {
				PushConfigure.getInstance().setOfflinePushStatus(false);
			}

			// Registration runs only if openOfflinePush still reports on after the stored setting
			// has been applied.
			if (PushConfigure.getInstance().openOfflinePush()) {
				registerGCMService(activity);
			}
		}

		// If the package lookup fails, CommonInfo keeps its previous values and start-up still
		// goes on to the login fragment.
		try {
			PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			CommonInfo.setPackageName(pi.packageName);
			CommonInfo.setVersionName(pi.versionName);
			CommonInfo.setVersionCode(pi.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			// no action.
		}

		Bundle bundle = new Bundle();
		bundle.putBoolean("Back", false);
		bundle.putString("LoginManagerEvent", "ConnetServer");
		// The login fragment is switched in last, after push and version state are set, so it
		// starts with those values in place.
		EventCenter.changeFragment(activity, activity.getSupportFragmentManager(), EnumSet.EventType.LOGIN_MANAGER, bundle, R.id.content_frame);
	}

	// 註冊GCM
	public static void registerGCMService(Context context) {
		// Checks the device and the manifest, then reuses a stored registration ID if there is
		// one; otherwise it starts registration with both sender IDs. The new ID arrives
		// asynchronously, so AppInfo.registrationID can still be empty when this returns.
		// GCMErrorMessage is cleared when the checks pass and set to a device or manifest message
		// when a check throws.
		try {
			GCMRegistrar.checkDevice(context);
			GCMRegistrar.checkManifest(context);
			AppInfo.registrationID = GCMRegistrar.getRegistrationId(context);
			// A null ID and an empty ID both start a new registration.
			if (AppInfo.registrationID == null || AppInfo.registrationID.length() < 1) {
				GCMRegistrar.register(context, AppInfo.senderID1, AppInfo.senderID2);
			}
			AppInfo.GCMErrorMessage = null;
		} catch (UnsupportedOperationException uoe) {
			AppInfo.GCMErrorMessage = "此裝置不支援GCM服務!";
		} catch (IllegalStateException ise) {
			AppInfo.GCMErrorMessage = "Android_Manifest設定GCM服務有誤!";
		}
	}

	/**
	 * Posts an ongoing notification with ID 0 that reopens the given intent; its extras mark the
	 * program as running. Because the notification ID and the request code are both 0 and
	 * FLAG_UPDATE_CURRENT is set, a later call replaces the shown notification and the pending
	 * intent's extras instead of adding another.
	 */
	public static void showNotification(Activity activity, Intent intent) {
		NotificationManager notification = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

		Bundle bundle = new Bundle();
		bundle.putString("BundleType", "");
		bundle.putString("ProgramIsRunning", "Y");
		bundle.putInt("NotificationID", 0);

		// The caller's Intent is changed in place, so it still carries BundleData after this
		// method returns.
		intent.putExtra("BundleData", bundle);

		// FLAG_IMMUTABLE fixes the intent's contents when the PendingIntent is created, so whoever
		// fires it cannot add extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(activity);
		builder.setSmallIcon(R.drawable.icon);
		builder.setLargeIcon(BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon));
		builder.setContentTitle(activity.getString(R.string.app_name));
		builder.setContentText(activity.getString(R.string.app_name) + CommonUtility.getMessageProperties(activity).getProperty("PROCESSING"));
		builder.setContentIntent(pendingIntent);
		// Tapping does not remove the notification, and setOngoing keeps the user from swiping it
		// away.
		builder.setAutoCancel(false);
		builder.setOngoing(true);
		notification.notify(0, builder.build());
	}
}
